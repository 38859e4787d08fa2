/*
 * Shows the tasks of the stored period in a list that is refilled whenever the query, filter, sort
 * or location changes. resubscribe is the single path for this. It cancels the previous
 * subscription, reads the tasks for the period's date range, filters and sorts them on an I/O
 * thread, and hands each result to the adapter on the main thread. The subscription and the
 * location receiver live from onResume to onPause. Menu choices and location broadcasts only
 * change fields, then call resubscribe or refresh the rows.
 */
package com.elralix.android.tracker.task;

import app.sync.Preferences;
import app.sync.TaskDao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskFilterType;
import com.elralix.android.tracker.task.entity.TaskPeriod;
import com.elralix.android.tracker.task.entity.TaskSortType;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.tracking.LocationTracker;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The tasks tab: tasks and routes of the chosen period, filtered and sorted as the menus say, with
 * their distance from the last location. A tap opens the task or route screen.
 */
public class TaskListFragment extends Fragment implements OnItemClickListener {

    /**
     * Last known location; rows read it when they are bound.
     */
    protected Location currentLocation = LocationTracker.getLastLocation();

    private TaskDao taskDao;
    private Preferences settings;
    private TaskListAdapter adapter;
    /**
     * Both start at these defaults each time the fragment is created; they are kept only in these
     * fields.
     */
    private TaskFilterType filterType = TaskFilterType.all;
    private TaskSortType sortType = TaskSortType.endTime;
    /**
     * At most one live query; resubscribe cancels the old one first.
     */
    private Subscription subscription;
    private BroadcastReceiver locationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the filter and sort menu.
        setHasOptionsMenu(true);
        taskDao = TrackerApplication.getTaskDao();
        settings = TrackerApplication.getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_task_list, parent, false);

        adapter = new TaskListAdapter(getActivity(), this, this);
        RecyclerViewEmptySupport taskList = layout.findViewById(R.id.taskList);
        taskList.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskList.setAdapter(adapter);
        taskList.setEmptyView(layout.findViewById(R.id.taskListEmpty));

        // Spinner positions follow the enum order, so a position indexes periods and the stored
        // period's ordinal selects its row.
        final TaskPeriod[] periods = TaskPeriod.values();
        List<String> labels = new ArrayList<>();
        for (TaskPeriod period : periods) {
            labels.add(getString(period.getStringRes()));
        }
        ArrayAdapter<String> periodAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, labels);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner periodSpinner = layout.findViewById(R.id.taskPeriodSpinner);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setSelection(settings.getTaskPeriod().ordinal(), false);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Comparing with the stored period keeps a selection of the period already stored
                // from requesting tasks again.
                if (periods[position] != settings.getTaskPeriod()) {
                    onPeriodSelected(periods[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver on each resume; onPause unregisters this same instance, so the field must
        // not be replaced in between.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                currentLocation = intent.getParcelableExtra("location");
                // The distance order depends on the location, so the list is sorted again.
                if (sortType == TaskSortType.distance) {
                    resubscribe();
                } else {
                    // Other sort orders stay valid, so only the shown distances are updated.
                    adapter.refreshLocation();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(locationReceiver, new IntentFilter("com.elralix.xgps.tracker.LOCATION_RECORDED"));
        // Broadcasts sent while paused were missed, so the last location is read again before the
        // query.
        currentLocation = LocationTracker.getLastLocation();
        resubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the query keeps results from reaching the adapter while the fragment is paused.
        unsubscribe();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.task_list, menu);
        // Each filter type and sort type carries its own menu item id.
        menu.findItem(filterType.menuId).setChecked(true);
        menu.findItem(sortType.menuId).setChecked(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item id is tried as a filter first, then as a sort; an id matching neither goes to
        // the default handling.
        TaskFilterType filter = TaskFilterType.menuIdToFilterType(item.getItemId());
        if (filter != null) {
            filterType = filter;
            item.setChecked(true);
            resubscribe();
            return true;
        }
        TaskSortType sort = TaskSortType.menuIdToSortType(item.getItemId());
        if (sort != null) {
            sortType = sort;
            item.setChecked(true);
            resubscribe();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the period (the task sync uses the same range) and asks the server for its tasks.
     */
    private void onPeriodSelected(TaskPeriod period) {
        // Stored first so that resubscribe reads the new date range from settings.
        settings.setTaskPeriod(period);
        TrackingService service = TrackingService.getInstance();
        // Without a connection only the stored tasks are shown again and the server is not asked.
        if (service != null && service.isConnected()) {
            service.requestTasks();
        }
        resubscribe();
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void resubscribe() {
        unsubscribe();
        // Copies taken now, so a menu change while a query runs does not mix into its result; that
        // change subscribes anew.
        final TaskFilterType filter = filterType;
        final TaskSortType sort = sortType;
        // Each list the query emits is filtered and sorted before the adapter gets it.
        subscription = taskDao.getTasks(settings.getTaskDateRange())
                .map(new Func1<List<TaskEntry>, List<TaskEntry>>() {
                    @Override
                    public List<TaskEntry> call(List<TaskEntry> tasks) {
                        List<TaskEntry> result = new ArrayList<>();
                        for (TaskEntry task : tasks) {
                            if (filter.allows(task)) {
                                result.add(task);
                            }
                        }
                        // The comparator gets the location as it is when the list arrives, and the
                        // distance order uses it.
                        Collections.sort(result, sort.getComparator(currentLocation));
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        TaskEntry entry = adapter.getEntry(position);
        // Route entries open RouteDetailsActivity; every other type opens TaskDetailsActivity.
        Class<?> screen = entry.type == TaskType.route ? RouteDetailsActivity.class : TaskDetailsActivity.class;
        Intent intent = new Intent(getActivity(), screen);
        // The detail screens get the id as an int under "taskId".
        intent.putExtra("taskId", entry.id.intValue());
        startActivity(intent);
    }
}
