/*
 * Drives an AnalyzeWindow the way a user would. setUp starts the program, loads the two-node TRACE
 * with a 0.5 s interval through Home's dialogs, and presses Analyze it. tearDown closes every
 * window and drops the Controls singleton, so the one-frame flags start fresh for each test. Each
 * test presses a button, finds the frame it opens by the end of its title, and checks the chart's
 * dataset, the flag that allows only one frame at a time, or the state Home keeps after Back and
 * Shift it.
 */
package calsaTor;

import static calsaTor.Gui.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jfree.chart.ChartPanel;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The analysis window that Home.openAnalyzeWindow builds, after Home loads the trace. */
public class AnalyzeWindowTest {

    /**
     * Holds scen.tr and scen_shifted.tr; tmp/movs.mv is in the working directory instead.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Home home;
    private AnalyzeWindow an;

    @Before
    public void setUp() throws Exception {
        home = load(write(dir.getRoot(), "scen.tr", TRACE), "0.5");
        an = analyze(home);
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /**
     * Clicks on the event thread, then polls from the test thread, since the frame may only appear
     * later. Matching the end of the title ignores the version prefix.
     */
    private JFrame press(String text, String title) throws Exception {
        onEdt(() -> button(an, text).doClick());
        return (JFrame) waitFor(title, () -> {
            for (java.awt.Window w : showing(JFrame.class)) {
                if (((JFrame) w).getTitle().endsWith(title)) {
                    return w;
                }
            }
            return null;
        });
    }

    /**
     * Takes the first ChartPanel in the frame, so each frame is expected to hold a single chart.
     */
    private static <T> T dataset(JFrame frame, Class<T> type) {
        return type.cast(find(frame, ChartPanel.class, p -> true).getChart().getXYPlot().getDataset());
    }

    /** Sum of the bin counts, and the start of the first bin and end of the last. */
    private static double[] bins(HistogramDataset h) {
        // The summed counts equal the number of values, and the outer bin edges are the minimum
        // and maximum. Speeds 10 and 20 give {2, 10, 20}.
        double count = 0;
        for (int i = 0; i < h.getItemCount(0); i++) {
            count += h.getYValue(0, i);
        }
        return new double[] {count, h.getStartXValue(0, 0), h.getEndXValue(0, h.getItemCount(0) - 1)};
    }

    @Test
    public void backShowsTheSameHomeWithItsState() throws Exception {
        onEdt(() -> button(an, "Back").doClick());
        assertFalse(an.isShowing());
        assertTrue(home.isShowing());
        assertTrue(button(home, "Analyze it").isEnabled());
        assertEquals(2, home.nodes.size());
    }

    @Test
    public void summaryShowsTheRegisterOfTheLoadedFile() throws Exception {
        String text = find(an, JLabel.class, l -> l.getText() != null && l.getText().contains("File:")).getText();
        assertEquals("<html><b>File:</b> scen.tr<br><b>Nodes:</b> 2<br><b>Movements:</b> 2"
                + "<br><b>X:</b> 30.0 to 70.0<br><b>Y:</b> 0.0 to 40.0<br><b>Speed:</b> 10.0 to 20.0"
                + "<br><b>Time:</b> 0.0 to 2.0<br><b>Update interval:</b> 0.5 sec</html>", text);
    }

    @Test
    public void consoleOpensOnceAndReplaysFromTheStartWhenOpenedAgain() throws Exception {
        JFrame console = press("Simulation", ":: Simulation");
        assertTrue(console instanceof Simulation);
        assertTrue(Controls.getInstance().windowActive);
        onEdt(() -> button(an, "Simulation").doClick());
        assertEquals(1, showing(Simulation.class).size());

        Viewport first = find(console, Viewport.class, v -> true);
        onEdt(() -> tip(console, "Play").doClick());
        waitFor("the replay to end", () -> first.finalMovement);
        close(console);
        assertFalse(Controls.getInstance().windowActive);

        JFrame again = press("Simulation", ":: Simulation");
        Viewport second = find(again, Viewport.class, v -> true);
        // The test takes clear going back to false as the sign that the new console has drawn its
        // first frame.
        waitFor("a first frame", () -> !Controls.getInstance().clear);
        for (Node n : home.nodes.values()) {
            assertEquals(n.x0, n.x, 0);
            assertEquals(n.y0, n.y, 0);
        }
        assertEquals(home.mint, second.time, 0);
        assertFalse(second.finalMovement);
    }

    @Test
    public void shiftAfterAReplayMovesTheInitialPositions() throws Exception {
        JFrame console = press("Simulation", ":: Simulation");
        onEdt(() -> tip(console, "Play").doClick());
        waitFor("the replay to end", () -> find(console, Viewport.class, v -> true).finalMovement);
        onEdt(() -> button(an, "Back").doClick());
        shift(home, "0", "0");
        List<String> out = Files.readAllLines(new File(dir.getRoot(), "scen_shifted.tr").toPath());
        assertTrue(out.toString(), out.containsAll(List.of("$node_(0) set X_ 0.0", "$node_(0) set Y_ 20.0",
                "$node_(1) set X_ 20.0", "$node_(1) set Y_ 0.0")));
    }

    @Test
    public void initialPositionsPlotEveryNodeAtItsStart() throws Exception {
        JFrame plot = press("Initial positions", ":: Initial position");
        XYDataset d = dataset(plot, XYDataset.class);
        // Two nodes give two points; the assertion expects node 0's start before node 1's.
        assertEquals(2, d.getItemCount(0));
        assertEquals(List.of(30.0, 20.0, 50.0, 0.0), List.of(d.getXValue(0, 0), d.getYValue(0, 0), d.getXValue(0, 1), d.getYValue(0, 1)));
        onEdt(() -> button(an, "Initial positions").doClick());
        assertEquals(1, showing(JFrame.class).stream().filter(w -> ((JFrame) w).getTitle().endsWith("Initial position")).count());
        close(plot);
        assertFalse(Controls.getInstance().windowInitialPositionActive);
    }

    @Test
    public void speedHistogramCountsTheMovementsKeptByTheNodesAfterAShift() throws Exception {
        onEdt(() -> button(an, "Back").doClick());
        shift(home, "0", "0");
        assertTrue(home.movements.isEmpty());
        an = analyze(home);

        JFrame frame = press("Speed histogram", ":: Speed histogram");
        assertArrayEquals(new double[] {2, 10, 20}, bins(dataset(frame, HistogramDataset.class)), 1e-9);
        assertEquals(JFrame.DISPOSE_ON_CLOSE, frame.getDefaultCloseOperation());
        close(frame);
        assertFalse(Controls.getInstance().windowSpeedHistogramActive);
    }

    @Test
    public void xHistogramShowsTheTmpPositionsMovedAfterAShift() throws Exception {
        // The file is read before the press, to compare against the first column the window
        // caches.
        List<String> lines = Files.readAllLines(new File("tmp/movs.mv").toPath());
        JFrame frame = press("X histogram", ":: X histogram");
        double[] x = Controls.getInstance().valuesx;
        assertEquals(lines.size(), x.length);
        for (int i = 0; i < x.length; i++) {
            assertEquals(Double.parseDouble(lines.get(i).split(" ")[0]), x[i], 0);
        }
        // Ten positions from 30 to 70.
        assertArrayEquals(new double[] {10, 30, 70}, bins(dataset(frame, HistogramDataset.class)), 1e-9);
        close(frame);
        assertFalse(Controls.getInstance().windowHistogramXActive);

        onEdt(() -> button(an, "Back").doClick());
        shift(home, "10", "0");
        an = analyze(home);
        frame = press("X histogram", ":: X histogram");
        // After a shift with X offset 10, the same cached array is reused, and each value moves by
        // -30 + 10, giving 10 to 50.
        assertSame(x, Controls.getInstance().valuesx);
        assertArrayEquals(new double[] {10, 10, 50}, bins(dataset(frame, HistogramDataset.class)), 1e-9);
    }

    @Test
    public void yHistogramShowsTheTmpPositions() throws Exception {
        JFrame frame = press("Y histogram", ":: Y histogram");
        List<String> lines = Files.readAllLines(new File("tmp/movs.mv").toPath());
        double[] y = Controls.getInstance().valuesy;
        for (int i = 0; i < y.length; i++) {
            assertEquals(Double.parseDouble(lines.get(i).split(" ")[1]), y[i], 0);
        }
        // Ten positions, from 0 to 40.
        assertArrayEquals(new double[] {10, 0, 40}, bins(dataset(frame, HistogramDataset.class)), 1e-9);
        close(frame);
        assertFalse(Controls.getInstance().windowHistogramYActive);
    }
}
