/*
 * Turns a byte-encoded description of interface elements into views. parseButtons splits the bytes
 * into typed records and builds ParsedElement objects. populateButtons places the views of the
 * button elements in the userButtons panel. createButton and createToggleButton build the native
 * views, and their clicks pass the event code to the running TrackingService. The toggle also
 * keeps its checked state in ButtonSettings.
 */
package app.sync;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.ElralixProtocol;
import com.elralix.android.tracker.view.FlowLayout;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class UserButtons {

    /**
     * Ru: Конструктор кнопок из массива байтов
     * @param buttons Массив байтов для создания кнопок
     * @param view Контекст View
     */
    public static void populateButtons(byte[] buttons, View view) {
        FlowLayout panel = view.findViewById(R.id.userButtons);
        // The panel is cleared first, so null input leaves it empty.
        panel.removeAllViews();

        if (buttons == null) {
            return;
        }

        List<ParsedElement> list = parseButtons(buttons);

        // Elements that are not buttons are skipped, as are text buttons whose code equals
        // ElralixProtocol.SOS. Other button kinds are always added.
        for (ParsedElement button : list) {
            // SOS buttons are not shown
            if (button instanceof ButtonElement
                    && (!(button instanceof TextButtonElement) || ((TextButtonElement) button).getCode() != ElralixProtocol.SOS)) {
                View buttonView = ((ButtonElement) button).createView(view.getContext());
                panel.addView(buttonView);
            }
        }
    }

    /**
     * Ru: Парсим входящий массив байтов для получения данных настроечных элементов GUI.
     * @param buttons Входящий массив байтов с данными
     * @return Список нативных элементов рабочего интерфейса
     */
    public static List<ParsedElement> parseButtons(byte[] buttons) {
        // Record layout: a length byte, a type byte, then a payload. Length minus one is the byte
        // count after the type byte. Fewer than 2 remaining bytes are ignored.
        ChannelBuffer bb = ChannelBuffers.wrappedBuffer(buttons);
        List<ParsedElement> list = new LinkedList<ParsedElement>();

        while (bb.readableBytes() >= 2) {
            int size = bb.readUnsignedByte() - 1;

            // Types 1 to 4 read their own fields and ignore size. For example, bytes 6, 1, 7, 0,
            // 1, 0x41 give a text button with id 7 and title "A". Only unknown types use size to
            // skip their payload, clipped to the bytes left.
            switch (bb.readByte()) {
                case 1:
                    int id = bb.readUnsignedByte();
                    String title1 = readString(bb);
                    list.add(new TextButtonElement(title1, id));
                    break;

                case 2:
                    // A value record without its 2-byte value consumes the rest of the input,
                    // which ends the loop.
                    if (bb.readableBytes() < 2) {
                        bb.skipBytes(bb.readableBytes());
                        break;
                    }
                    short value = bb.readShort();
                    String title2 = readString(bb);
                    list.add(new TitledValueElement(title2, value));
                    break;

                case 3:
                    // No payload bytes are read for the feature records.
                    list.add(new ChatFeatureElement());
                    break;

                case 4:
                    list.add(new StatusFeatureElement());
                    break;

                default:
                    if (size > 0) {
                        bb.skipBytes(Math.min(size, bb.readableBytes()));
                    }
                    break;
            }
        }

        return list;
    }

    /**
     * Ru: Получаем строку введенную в ячейке 'title'
     */
    private static String readString(ChannelBuffer bb) {
        // With fewer than 2 bytes left, the rest is consumed and the title is empty.
        if (bb.readableBytes() < 2) {
            bb.skipBytes(bb.readableBytes());
            return "";
        }
        // The length is a big-endian unsigned 16-bit value, cut to the bytes actually left so the
        // read never asks for more than remain.
        int valLength = bb.readShort() & 0xFFFF;
        valLength = Math.min(valLength, bb.readableBytes());
        byte [] val = new byte[valLength];
        bb.readBytes(val);

        String answer = "";
        try {
            // On a decoding error the title stays empty.
            answer = new String(val, 0, valLength, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return answer;
    }

    /**
     * RU: Метод добавления нативной кнопки
     */
    public static Button createButton(final String title, final int eventCode, Context context) {
        // The button is inflated inside its layout and then detached, so it has no parent and can
        // be added to another panel.
        final FlowLayout panel = (FlowLayout) View.inflate(context, R.layout.user_button, null);
        final Button button = (Button)panel.getChildAt(0);
        panel.removeAllViews();
        button.setText(title);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                TrackingService service = TrackingService.getInstance();
                if (service != null) {
                	// With no running service the click does nothing.
                	service.processEvent(eventCode, title);
                }
            }
        };
        button.setOnClickListener(clickListener);
        return button;
    }

    /**
     * RU: Метод добавления нативной кнопки-переключателя
     */
    public static ToggleButton createToggleButton(final String title, final int eventCode, Context context) {
        ToggleButton toggle = (ToggleButton)View.inflate(context, R.layout.user_toggle_button, null);

        final ButtonSettings settings = new ButtonSettings(context);

        toggle.setTextOn(title);
        toggle.setTextOff(title);
        // The initial checked state is loaded from ButtonSettings for this event code.
        toggle.setChecked(settings.loadState(eventCode));

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                ToggleButton myToggle = (ToggleButton) view;
                TrackingService service = TrackingService.getInstance();
                // The new state is saved first, and the int returned by saveState is what the
                // tracking controller receives. Without a running service the state is only saved.
                int state = settings.saveState(eventCode, myToggle.isChecked());
                if (service != null) {
                    service.getTrackingController().setButtonState(eventCode, state);
                }
            }
        };
        toggle.setOnClickListener(clickListener);
        return toggle;
    }
}
