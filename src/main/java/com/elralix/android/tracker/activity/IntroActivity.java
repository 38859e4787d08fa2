/*
 * First-launch tutorial built on the AppIntro library: three slides, each with its own image and
 * background color. Both Skip and Done clear the first-launch flag in Preferences and close the
 * screen. Other code starts the tutorial through launch, which adds a fade transition.
 */
package com.elralix.android.tracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.cnaitrack.cnai.tracker.R;

import java.text.MessageFormat;

import app.sync.Preferences;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {
    private final Preferences preferences = new Preferences(this);

    @Override
    public void init(Bundle savedInstanceState) {
        int primaryColor = ContextCompat.getColor(this, R.color.tracker_primary);
        int violetColor = ContextCompat.getColor(this, R.color.violet);
        int tealColor = ContextCompat.getColor(this, R.color.teal);

        addSlide(AppIntroFragment.newInstance(
                getString(R.string.intro1Header),
                getString(R.string.intro1Text),
                R.drawable.tutorial_1,
                primaryColor));

        // MessageFormat fills {0} with the monitor app's name and {1} with its URL; single quotes
        // in the pattern act as quoting characters, so a literal apostrophe must be written twice.
        addSlide(AppIntroFragment.newInstance(
                getString(R.string.intro2Header),
                MessageFormat.format(getString(R.string.intro2Text),
                        getString(R.string.monitorAppName),
                        getString(R.string.monitorAppUrl)
                ), R.drawable.tutorial_2,
                violetColor));

        addSlide(AppIntroFragment.newInstance(
                getString(R.string.intro3Header),
                getString(R.string.intro3Text),
                R.drawable.tutorial_3,
                tealColor));
    }

    @Override
    public void onSkipPressed() {
        preferences.setFirstLaunch(false);
        finish();
    }

    @Override
    public void onDonePressed() {
        preferences.setFirstLaunch(false);
        finish();
    }

    /**
     * Moving to the next slide and slide changes need no extra handling here.
     */
    @Override
    public void onNextPressed() {
    }

    @Override
    public void onSlideChanged() {
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, IntroActivity.class));
        // Must follow startActivity directly so the fade applies to this transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
