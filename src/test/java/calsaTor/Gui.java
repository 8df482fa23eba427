/*
 * Helpers shared by the UI tests. They start Home, walk the Swing component tree to find buttons,
 * labels and dialogs by text or tooltip, answer JOptionPane dialogs, and wait by polling from the
 * test thread. Actions that open a modal dialog go through later, because invokeAndWait would
 * block until the dialog closed. The dialog is then found with waitFor and answered with onEdt.
 * reset clears what a test leaves behind, so the next one starts with no windows and new Controls.
 */
package calsaTor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: finds the program's windows, components and dialogs and answers them. */
final class Gui {

    /** Two nodes: node 0 goes up 20 at speed 10, node 1 goes right 20 at speed 20. */
    static final String TRACE = "# test trace\n"
            + "$node_(0) set X_ 30.0\n$node_(0) set Y_ 20.0\n$node_(0) set Z_ 0.0\n"
            + "$node_(1) set X_ 50.0\n$node_(1) set Y_ 0.0\n$node_(1) set Z_ 0.0\n"
            + "$ns_ at 0.0 \"$node_(0) setdest 30.0 40.0 10.0\"\n"
            + "$ns_ at 0.0 \"$node_(1) setdest 70.0 0.0 20.0\"\n";

    /**
     * Only static helpers; no instances.
     */
    private Gui() {
    }

    /**
     * Writes the text as UTF-8, replacing any existing file of that name.
     */
    static File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    /**
     * Polls every 20 ms for up to 15 s. A result counts as done when it is non-null and not
     * Boolean.FALSE, so a probe may return either the object it looks for or a boolean condition.
     */
    static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread; an exception thrown by r comes back wrapped
        // in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /** For actions that open a modal dialog. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Depth-first over the whole tree. Each matching component is listed before the matches inside
     * it, so find returns the first one in that order.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, p));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = all(root, type, p);
        // Null when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    static AbstractButton button(Container root, String text) {
        // Needs the exact button text.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static AbstractButton tip(Container root, String start) {
        // Matches on the start of the tooltip, for buttons found by their tooltip.
        return find(root, AbstractButton.class, b -> b.getToolTipText() != null && b.getToolTipText().startsWith(start));
    }

    static String icon(AbstractButton b) {
        // Keeps only the part after the last slash, so a description ending in /img/x.png gives
        // x.png. The icon must be an ImageIcon.
        String d = ((ImageIcon) b.getIcon()).getDescription();
        return d.substring(d.lastIndexOf('/') + 1);
    }

    static List<Window> showing(Class<? extends Window> type) {
        List<Window> list = new ArrayList<>();
        // Window.getWindows also lists windows that were disposed or are hidden, so only the
        // showing ones are kept.
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                list.add(w);
            }
        }
        return list;
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        // Waits for the first showing window of the type, named in the timeout message by its
        // simple class name.
        return type.cast(waitFor(type.getSimpleName(), () -> showing(type).isEmpty() ? null : showing(type).get(0)));
    }

    static JDialog dialog(String title) throws Exception {
        return waitFor("dialog " + title, () -> {
            for (Window w : showing(JDialog.class)) {
                // Needs the exact title.
                if (title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    static String message(JDialog d) {
        return String.valueOf(find(d, JOptionPane.class, p -> true).getMessage());
    }

    /** Presses the dialog's first button (OK) and waits for it to close; returns its message. */
    static String ok(String title) throws Exception {
        return answer(title, null);
    }

    /** Types text into the dialog's field, presses OK and waits for it to close. */
    static String answer(String title, String text) throws Exception {
        // The message is read before OK closes the dialog.
        JDialog d = dialog(title);
        String message = message(d);
        onEdt(() -> {
            if (text != null) {
                // A null text leaves the field alone, which is how ok answers dialogs that show
                // only a message.
                find(d, JTextField.class, f -> true).setText(text);
            }
            // The first JButton found in the dialog is taken as OK.
            all(d, javax.swing.JButton.class, b -> true).get(0).doClick();
        });
        waitFor("dialog " + title + " to close", () -> !d.isShowing());
        return message;
    }

    static void chooseFile(Home home, File file) throws Exception {
        // Explore... opens a modal chooser, so it is clicked through later, and the chooser is
        // then found in any showing dialog.
        later(() -> button(home, "Explore...").doClick());
        JFileChooser chooser = waitFor("file chooser", () -> {
            for (Window w : showing(JDialog.class)) {
                JFileChooser c = find((JDialog) w, JFileChooser.class, x -> true);
                if (c != null) {
                    return c;
                }
            }
            return null;
        });
        onEdt(() -> {
            // A null file cancels the chooser, as the Cancel button would.
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    /** Starts the program as Home.main does and loads the trace with the given interval. */
    static Home load(File trace, String interval) throws Exception {
        Home.main(new String[0]);
        Home home = window(Home.class);
        chooseFile(home, trace);
        later(() -> button(home, "Load").doClick());
        // The interval goes into the Required dialog, and Finished! then confirms the load.
        answer("Required", interval);
        ok("Finished!");
        return home;
    }

    /** Shifts through Home's Shift it dialogs and waits for Analyze it to be enabled again. */
    static void shift(Home home, String x, String y) throws Exception {
        later(() -> button(home, "Shift it").doClick());
        // The first Offset dialog takes X and the second takes Y.
        answer("Offset", x);
        answer("Offset", y);
        ok("Shifting finished!");
        waitFor("Analyze it enabled", () -> button(home, "Analyze it").isEnabled());
    }

    static AnalyzeWindow analyze(Home home) throws Exception {
        later(() -> button(home, "Analyze it").doClick());
        AnalyzeWindow an = window(AnalyzeWindow.class);
        // Waits for Home's t thread to end, so the returned window comes after the Loading... work
        // is done.
        waitFor("Loading... to close", () -> !home.t.isAlive());
        return an;
    }

    /** Asks the window to close as its title bar's close button does. */
    static void close(Window w) throws Exception {
        onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    /** Closes every window, stops the replay timers and gives the next test fresh Controls. */
    static void reset() throws Exception {
        // The replay timers are stopped before their windows are disposed, so no replay runs on
        // into the next test.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                for (Viewport v : all(w, Viewport.class, x -> true)) {
                    v.t.stop();
                }
                w.dispose();
            }
        });
        // Nulling the static INSTANCE field through reflection is how the next test gets new
        // Controls.
        Field f = Controls.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
    }
}
