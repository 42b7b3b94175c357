/*
 * Starts the desktop program and reports errors raised later. main first strips the sun.net.*
 * system properties and registers the graphics, block-writer and service providers. It then lets
 * FfmpegLauncher.launch turn the arguments into localized strings, and it builds the load task and
 * picks a buffered or plain Anchor from the buffer_form setting. It wraps that Anchor in a titled
 * MainWindow, adds the controller's command and action widgets, shows the window, and attaches a
 * new instance as listener together with the controller. dispatch later receives a Throwable and
 * that controller, logs the error and shows it in a dialog.
 */
package com.pelmelio.v2mixer.main;

import java.util.Iterator;
import java.util.Properties;

import lib.Anchor;
import lib.Listener;
import lib.BitmapFactory;
import lib.BlockWriter;
import lib.BoxLayout;
import lib.BaseLogger;
import lib.BufferedLayer;
import lib.CodecSupport;
import lib.FfmpegLauncher;
import lib.FileLoadTask;
import lib.GraphicsFactory;
import lib.JsonConfigLoader;
import lib.LibUtils2;
import lib.LocalizedResources;
import lib.MenuDialog;
import lib.MainWindow;
import lib.MessageController;
import lib.ServiceProvider;
import lib.Tracked;
import lib.UiHelpers;
import lib.WidgetUtils;

public class AWT_1080 implements Listener {
    public static void main(String[] args) {
        Properties p = System.getProperties();
        final String prefix = "sun.net.";
        // Drop every sun.net.* system property before anything else starts
        for (Iterator<Object> iterator = p.keySet().iterator(); iterator.hasNext(); ) {
            if (iterator.next().toString().startsWith(prefix)) {
                // Removing through the iterator is what allows deletion while walking the key set;
                // removing from p directly inside this loop would risk a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
        System.setProperties(p);

        BitmapFactory.register(new GraphicsFactory());
        BlockWriter.register(new Tracked());
        LibUtils2.register(new ServiceProvider());
        LocalizedResources strings;
        // A null result ends main before any controller, task or window is built.
        if ((strings = FfmpegLauncher.launch(args)) == null)
            return;
        MessageController controller = new MessageController(strings);

        FileLoadTask s = new FileLoadTask(args);
        s.layout = new BoxLayout();

        Anchor window;
        // The cast needs the setting to hold a Boolean; when the key is absent the default false
        // picks the plain Anchor.
        if ((Boolean) JsonConfigLoader.lookupOrDefault("app", "buffer_form", false))
            window = new BufferedLayer(s);
        else window = new Anchor(s);

        window.setSettings(BitmapFactory.fromName((String) JsonConfigLoader.lookupOrDefault("melib", "icon", null)));
        MainWindow w = new MainWindow(window, strings.getString(1, null));
        s.add(controller.commands.setPreferredSize(-100, -100, true), -1);
        s.add(controller.actions, -1);

        CodecSupport.applyDefaults(controller);
        w.show();
        // The controller passed here comes back as s in dispatch, which casts it to
        // MessageController.
        window.host.attach(new AWT_1080(), controller);
    }

    @Override
    public final void dispatch(final int id, Object i, Object s) {
        final Throwable exception = (Throwable) i;
        final MessageController controller = (MessageController) s;
        // The switch has only a default branch, so every id is handled the same way.
        switch (id) {
            default:
                // Interruptions are dropped silently, with no log entry and no dialog.
                if (exception instanceof InterruptedException)
                    return;
                try {
                    String m = UiHelpers.describeError(exception);
                    StackTraceElement[] trace;
                    // The first stack frame, when there is one, is logged with the message as the
                    // error's location.
                    if ((trace = exception.getStackTrace()) != null && trace.length != 0)
                        BaseLogger.log((byte) 4, m, trace[0]);
                    else
                        BaseLogger.log((byte) 4, m);
                    MenuDialog.createWithTitle(controller.strings.getString(1205, null), m,
                                               controller.strings.getString(1203, null))
                              .showAt(WidgetUtils.getRootCell(controller.commands), -1, -1, false);
                    break;
                } catch (Exception error) {
                    return;
                }
        }
    }
}
