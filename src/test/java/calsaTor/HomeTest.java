/*
 * Checks Home's jobs end to end through its buttons and dialogs: choosing a file, loading a trace
 * with a checked update interval, turning down malformed traces, and shifting to new offsets with
 * and without opening the analysis. It also covers starting over, the Support and About links, and
 * starting Simulation on its own. Each test starts the program with Home.main or Gui.load, and
 * tearDown closes all windows and resets Controls. The expected numbers are worked out from
 * Gui.TRACE.
 */
package calsaTor;

import static calsaTor.Gui.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the Home window, run through Home as Home.main builds it. */
public class HomeTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static JLabel label(Home home, String text) {
        // Needs the exact label text.
        return find(home, JLabel.class, l -> text.equals(l.getText()));
    }

    @Test
    public void exploreShowsTheChosenFileAndCancelClearsIt() throws Exception {
        // The path must be longer than 50 characters, so the label shows ... followed by its last
        // 45 characters, with the whole path as the tooltip.
        File deep = new File(dir.newFolder("a_folder_with_a_rather_long_name_for_the_label"), "scenario.tr");
        Home.main(new String[0]);
        Home home = window(Home.class);
        // Home.main pins the 11 point font on Linux so the fixed-width labels fit.
        assertEquals(11, label(home, "No file selected!").getFont().getSize());

        chooseFile(home, deep);
        String path = deep.getAbsolutePath();
        assertTrue(path.length() > 50);
        JLabel shown = waitFor("label", () -> label(home, "..." + path.substring(path.length() - 45)));
        assertEquals(path, shown.getToolTipText());
        assertTrue(button(home, "Load").isEnabled());

        // Cancelling brings back the no-file label and disables Load.
        chooseFile(home, null);
        waitFor("label reset", () -> label(home, "No file selected!"));
        assertFalse(button(home, "Load").isEnabled());
    }

    @Test
    public void loadAsksForAValidIntervalAndReadsTheTrace() throws Exception {
        File trace = write(dir.getRoot(), "scen.tr", TRACE);
        Home.main(new String[0]);
        Home home = window(Home.class);
        chooseFile(home, trace);
        later(() -> button(home, "Load").doClick());
        // Three tries within one Load: a value that is not a number, a number out of range, then a
        // valid 0.5. Each error dialog leads back to the Required prompt.
        answer("Required", "abc");
        assertTrue(ok("Error").startsWith("Bad format"));
        answer("Required", "20");
        assertTrue(ok("Error").contains("between 0.01 and 10.0"));
        answer("Required", "0.5");
        ok("Finished!");

        assertEquals(2, home.nodes.size());
        assertEquals(2, home.sizeMovements);
        // The bounds include the movement ends: node 1 ends at X 70 and node 0 at Y 40.
        assertEquals(30.0, home.minx, 0);
        assertEquals(70.0, home.maxx, 0);
        assertEquals(0.0, home.miny, 0);
        assertEquals(40.0, home.maxy, 0);
        // Node 0 needs four steps of 0.5 s: both nodes write five lines each.
        List<String> lines = Files.readAllLines(new File("tmp/movs.mv").toPath());
        assertEquals(10, lines.size());
        assertEquals(lines.size(), Home.GLOBAL_COUNTER);
        assertEquals(2.0, home.maxt, 1e-9);
        // After a load, the four follow-up buttons are enabled and Load is not.
        for (String b : new String[] {"Shift it", "Analyze it", "Shift & Analyze it", "Start over!"}) {
            assertTrue(b, button(home, b).isEnabled());
        }
        assertFalse(button(home, "Load").isEnabled());
    }

    @Test
    public void loadRejectsAWrongFileAndThenReadsTheNextOneAlone() throws Exception {
        // Each bad file must end with an error and no analysis. The good file loaded after them
        // must show only its own nodes 0 and 1, so nothing from the bad files stays in home.nodes.
        Home.main(new String[0]);
        Home home = window(Home.class);
        String node9 = "$node_(9) set X_ 1.0\n$node_(9) set Y_ 1.0\n$node_(9) set Z_ 0.0\n";
        String move8 = "$ns_ at 0.0 \"$node_(8) setdest 1.0 1.0 1.0\"\n";
        // An unknown line, a bad number, a node cut short, a movement of an unknown node, a node
        // with no movement.
        for (String bad : new String[] {node9 + "$ns_ at 0.0 \"$node_(9) setdest 2.0 1.0 1.0\"\n$god_ set-dist 0 1 1\n",
                TRACE.replace("30.0", "3O.0"), TRACE + "$node_(2) set X_ 1.0\n", TRACE + move8, TRACE + node9}) {
            chooseFile(home, write(dir.getRoot(), "bad.tr", bad));
            later(() -> button(home, "Load").doClick());
            answer("Required", "0.1");
            assertTrue(ok("Error").startsWith("There are something wrong"));
            assertFalse(button(home, "Analyze it").isEnabled());
        }
        chooseFile(home, write(dir.getRoot(), "scen.tr", TRACE));
        later(() -> button(home, "Load").doClick());
        answer("Required", "0.5");
        ok("Finished!");
        assertEquals(java.util.Set.of(0, 1), home.nodes.keySet());
        assertEquals(2, home.sizeMovements);
    }

    @Test
    public void shiftWritesTheTraceMovedToTheOffsets() throws Exception {
        File trace = write(dir.getRoot(), "scen.tr", TRACE);
        Home home = load(trace, "0.5");
        later(() -> button(home, "Shift it").doClick());
        // A value that is not a number is turned down with an error naming the x-axis, and the X
        // offset is asked for again.
        answer("Offset", "ten");
        assertTrue(ok("Error").contains("x-axis"));
        answer("Offset", "10");
        answer("Offset", "5");
        String bounds = ok("Shifting finished!");

        // With offsets 10 and 5: Xmin is 30 - 30 + 10 = 10, Xmax 70 - 30 + 10 = 50, Ymin 0 + 5 = 5
        // and Ymax 40 + 5 = 45. Node 0's setdest 30 40 becomes 10 45.
        assertTrue(bounds, bounds.contains("Xmin = 10.0, Ymin = 5.0\nXmax = 50.0, Ymax = 45.0"));
        List<String> out = Files.readAllLines(new File(dir.getRoot(), "scen_shifted.tr").toPath());
        assertTrue(out.containsAll(List.of("$node_(0) set X_ 10.0", "$node_(0) set Y_ 25.0",
                "$node_(1) set X_ 30.0", "$node_(1) set Y_ 5.0",
                "$ns_ at 0.0 \"$node_(0) setdest 10.0 45.0 10.0\"",
                "$ns_ at 0.0 \"$node_(1) setdest 50.0 5.0 20.0\"")));
        waitFor("Analyze it enabled", () -> button(home, "Analyze it").isEnabled());
        // After a shift, Analyze it is enabled and Shift it is not.
        assertFalse(button(home, "Shift it").isEnabled());
    }

    @Test
    public void bothShiftsReportAShiftedFileTheyCannotWrite() throws Exception {
        File trace = write(dir.getRoot(), "scen.tr", TRACE);
        // A folder in the place of the shifted file makes writing it fail.
        assertTrue(new File(dir.getRoot(), "scen_shifted.tr").mkdir());
        // Both buttons are tried, each on a freshly loaded Home.
        for (String b : new String[] {"Shift it", "Shift & Analyze it"}) {
            Home home = load(trace, "0.5");
            later(() -> button(home, b).doClick());
            answer("Offset", "10");
            answer("Offset", "5");
            assertTrue(ok("Error").startsWith("Problems writing"));
            waitFor("Analyze it enabled", () -> button(home, "Analyze it").isEnabled());
            // A failed write leaves Home as it was loaded: minx unchanged, movements kept, shifted
            // false, and no analysis opened.
            assertEquals(30.0, home.minx, 0);
            assertEquals(2, home.movements.size());
            assertFalse(Controls.getInstance().shifted);
            assertTrue(showing(AnalyzeWindow.class).isEmpty());
            // Disposing this Home lets the next iteration's window(Home.class) find the new one.
            onEdt(home::dispose);
        }
    }

    @Test
    public void shiftAndAnalyzeWritesNodesInIdOrderThenOpensTheAnalysis() throws Exception {
        File trace = write(dir.getRoot(), "scen.tr", TRACE);
        Home home = load(trace, "0.5");
        later(() -> button(home, "Shift & Analyze it").doClick());
        answer("Offset", "0");
        answer("Offset", "0");
        ok("Shifting finished!");
        AnalyzeWindow an = window(AnalyzeWindow.class);

        List<String> out = Files.readAllLines(new File(dir.getRoot(), "scen_shifted.tr").toPath());
        assertEquals(List.of("$node_(0) set X_ 0.0", "$node_(0) set Y_ 20.0", "$node_(0) set Z_ 0.0",
                "$node_(1) set X_ 20.0", "$node_(1) set Y_ 0.0", "$node_(1) set Z_ 0.0"), out.subList(0, 6));
        assertFalse(home.isShowing());
        String summary = find(an, JLabel.class, l -> l.getText() != null && l.getText().contains("File:")).getText();
        // The summary shows the shifted bounds, with X moved from 30..70 to 0..40.
        assertTrue(summary, summary.contains("<b>X:</b> 0.0 to 40.0<br><b>Y:</b> 0.0 to 40.0"));
    }

    @Test
    public void analyzeOpensTheAnalysisWindowInPlaceOfHome() throws Exception {
        Home home = load(write(dir.getRoot(), "scen.tr", TRACE), "0.5");
        AnalyzeWindow an = analyze(home);
        // The analysis window keeps the very Home that opened it.
        assertSame(home, an.instanceInitial);
        assertFalse(home.isShowing());
        assertTrue(an.getTitle().endsWith(":: Analysis"));
    }

    @Test
    public void startOverClearsEverythingForAnotherFile() throws Exception {
        Home home = load(write(dir.getRoot(), "scen.tr", TRACE), "0.5");
        onEdt(() -> button(home, "Start over!").doClick());
        assertNotNull(label(home, "No file selected!"));
        assertTrue(button(home, "Explore...").isEnabled());
        for (String b : new String[] {"Load", "Shift it", "Analyze it", "Shift & Analyze it", "Start over!"}) {
            assertFalse(b, button(home, b).isEnabled());
        }

        String one = "$node_(7) set X_ 1.0\n$node_(7) set Y_ 2.0\n$node_(7) set Z_ 0.0\n"
                + "$ns_ at 1.0 \"$node_(7) setdest 3.0 2.0 1.0\"\n";
        chooseFile(home, write(dir.getRoot(), "one.tr", one));
        later(() -> button(home, "Load").doClick());
        answer("Required", "1");
        ok("Finished!");
        // The second file has one node, 7, that moves from X 1 to X 3 at speed 1. Its minx of 1.0
        // shows that the first file's bounds are gone.
        assertEquals(List.of(7), List.copyOf(home.nodes.keySet()));
        assertEquals(1, home.sizeMovements);
        assertEquals(1.0, home.minx, 0);
    }

    @Test
    public void supportWarnsWhereTheDesktopCannotBrowse() throws Exception {
        // Skipped where the desktop can browse, so that no browser opens during the test.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        Home.main(new String[0]);
        Home home = window(Home.class);
        JLabel support = label(home, "Support");
        // A synthetic left click at (5, 5) inside the label, sent through later because the
        // Warning dialog is modal.
        later(() -> support.dispatchEvent(new MouseEvent(support, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertEquals("Operation not supported.", ok("Warning"));
    }

    @Test
    public void simulationFormStartsOnItsOwn() throws Exception {
        // Simulation.main brings up the form alone, with its Play button and its table.
        Simulation.main(new String[0]);
        Simulation form = window(Simulation.class);
        assertNotNull(tip(form, "Play"));
        assertNotNull(find(form, javax.swing.JTable.class, t -> true));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Home.main(new String[0]);
        Home home = window(Home.class);
        JLabel about = label(home, "About");
        // The About label opens a modal About dialog, answered with ok, whose message must contain
        // the version.
        later(() -> about.dispatchEvent(new MouseEvent(about, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertTrue(ok("About").contains("version 3.5.0"));
    }
}
