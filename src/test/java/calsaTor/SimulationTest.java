/*
 * Drives the simulation console end to end: each test writes a trace to a fresh folder, loads it,
 * opens the analysis window and clicks its Simulation button, then finds the console and its
 * Viewport. Tests press buttons and set combo boxes, sliders and text fields on the Swing event
 * thread through onEdt. They read the results from the shared Controls singleton, the viewport's
 * clock and its painted pixels. Because Controls outlives each test, tearDown calls reset after
 * every test.
 */
package calsaTor;

import static calsaTor.Gui.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The console that the analysis window opens through WindowUtilities.openInJFrame. */
public class SimulationTest {

    /**
     * Gives each test its own directory for the trace file, removed after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Home home;
    private AnalyzeWindow an;
    private Simulation console;
    private Viewport view;
    /**
     * A singleton, so its flags carry over between tests unless something resets them.
     */
    private final Controls c = Controls.getInstance();

    @Before
    public void setUp() throws Exception {
        home = load(write(dir.getRoot(), "scen.tr", TRACE), "0.5");
        an = analyze(home);
        // Clicks go through onEdt so Swing sees them on its event thread.
        onEdt(() -> button(an, "Simulation").doClick());
        console = window(Simulation.class);
        view = find(console, Viewport.class, v -> true);
        // 20 frames of 0.1 s replay the trace; 20 ms a frame leaves time to look at it.
        onEdt(() -> find(console, JSlider.class, s -> true).setValue(20));
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private void click(AbstractButton b) throws Exception {
        onEdt(b::doClick);
    }

    /** Paints the display once and counts the pixels of one colour. */
    private int pixels(Color color) throws Exception {
        BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Paints into the off-screen image rather than the screen, so the pixels can be read back.
        onEdt(() -> view.paint(img.getGraphics()));
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                // Only exact colour matches count; getRGB on a TYPE_INT_RGB image reports full
                // alpha, as Color.getRGB does for an opaque colour.
                n += img.getRGB(x, y) == color.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void playRunsAndPauseHolds() throws Exception {
        AbstractButton play = tip(console, "Play");
        click(play);
        assertFalse(c.stop);
        assertEquals("pause_button.png", icon(play));
        waitFor("the clock to run", () -> view.time > 0.2);
        click(play);
        assertTrue(c.stop);
        assertEquals("play_button.png", icon(play));
        double held = view.time;
        // With 20 ms frames, 150 ms would leave room for several frames, so an unchanged clock
        // shows that the pause holds.
        Thread.sleep(150);
        assertEquals(held, view.time, 0);
    }

    @Test
    public void restartPutsNodesAndClockBack() throws Exception {
        click(tip(console, "Play"));
        waitFor("the clock to run", () -> view.time > 0.5);
        click(tip(console, "Stop and restart"));
        // The test takes c.clear dropping back to false as the sign that the restart frame has
        // run.
        waitFor("the restart frame", () -> !c.clear);
        assertTrue(c.stop);
        assertEquals("play_button.png", icon(tip(console, "Play")));
        assertEquals(home.mint, view.time, 0);
        for (Node n : home.nodes.values()) {
            assertEquals(n.x0, n.x, 0);
            assertEquals(n.y0, n.y, 0);
        }
        // A step asked for in the frame of a restart does not put the clock ahead of the nodes.
        onEdt(() -> {
            tip(console, "Next step").doClick();
            tip(console, "Stop and restart").doClick();
        });
        waitFor("the restart frame", () -> !c.clear);
        assertEquals(home.mint, view.time, 0);
    }

    @Test
    public void stepAdvancesOneFrameWhileStopped() throws Exception {
        click(tip(console, "Next step"));
        waitFor("the step frame", () -> !c.stepbystep);
        Thread.sleep(100);
        // Stepping once from a stopped start moves the clock by one 0.1 s frame and moves node 0
        // to y 21.
        assertEquals(0.1, view.time, 0);
        assertEquals(21.0, home.nodes.get(0).y, 1e-9);
    }

    @Test
    public void invertYFlipsTheAxisAndItsIcon() throws Exception {
        AbstractButton invert = tip(console, "Change the Y-axis");
        click(invert);
        assertTrue(c.invertY);
        assertEquals("desinverted_button.png", icon(invert));
        click(invert);
        assertFalse(c.invertY);
        assertEquals("inverted_button.png", icon(invert));
    }

    @Test
    public void gridLinesToggleAndTheirNumberChangeTheDisplay() throws Exception {
        // Counted with the default of ten grid lines, before the combo box cuts them to five.
        int ten = pixels(Color.GRAY);
        onEdt(() -> find(console, JComboBox.class, b -> true).setSelectedItem("5"));
        assertEquals(5, c.numberGrids);
        int five = pixels(Color.GRAY);
        click(tip(console, "Enable/disable the grid"));
        assertFalse(c.activeGrids);
        // Fewer lines leave fewer grey pixels, and with the grid off none remain.
        assertTrue(ten > five && five > 0);
        assertEquals(0, pixels(Color.GRAY));
    }

    @Test
    public void idsToggleOff() throws Exception {
        int with = pixels(Color.BLACK);
        // The ID toggle is found by its icon file name rather than by its tooltip.
        click(find(console, AbstractButton.class, b -> b.getIcon() != null && icon(b).equals("see_id_button.png")));
        assertFalse(c.seeIDs);
        // IDs are drawn in black, so hiding them leaves fewer black pixels.
        assertTrue(pixels(Color.BLACK) < with);
    }

    @Test
    public void displayDelaySliderSetsTheGap() throws Exception {
        onEdt(() -> find(console, JSlider.class, s -> true).setValue(40));
        assertEquals(40, c.updateGap);
        assertNotNull(find(console, JLabel.class, l -> "40 ms".equals(l.getText())));
    }

    @Test
    public void positionUpdateFieldRoundsClampsAndKeepsOnBadText() throws Exception {
        JTextField field = find(console, JTextField.class, f -> "0.1".equals(f.getText()));
        // Each pair holds the input and the expected field text: 0.256 rounds to two places, 0.004
        // rises to 0.01, 12 falls to 10.0 and unparseable text stays as typed; the threshold is
        // expected to stay at the 0.26 set by the first case.
        String[][] cases = {{"0.256", "0.26"}, {"0.004", "0.01"}, {"12", "10.0"}, {"abc", "abc"}};
        for (String[] in : cases) {
            onEdt(() -> {
                field.setText(in[0]);
                field.postActionEvent();
            });
            assertEquals(in[1], field.getText());
            assertEquals(0.26, c.threshold, 0);
        }
    }

    @Test
    public void nodeTableFollowsTheNodes() throws Exception {
        click(tip(console, "Play"));
        waitFor("the end", () -> view.finalMovement);
        JTable table = find(console, JTable.class, t -> true);
        // Gives the table time to catch up with the final positions.
        Thread.sleep(100);
        onEdt(() -> {
            // Rows hold the node id as an Integer and the other columns as text: node 0 ends at
            // 30, 40 and node 1 at 70, 0.
            assertEquals(java.util.List.of(0, "30.0", "40.0", "10.0", 1, "70.0", "0.0", "20.0"), java.util.List.of(
                    table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2), table.getValueAt(0, 3),
                    table.getValueAt(1, 0), table.getValueAt(1, 1), table.getValueAt(1, 2), table.getValueAt(1, 3)));
        });
    }

    @Test
    public void endStopsWithThePlayIconAndTheArrivalTime() throws Exception {
        AbstractButton play = tip(console, "Play");
        click(play);
        waitFor("the end", () -> view.finalMovement);
        waitFor("the play icon", () -> icon(play).equals("play_button.png"));
        assertTrue(c.stop);
        // Node 0 is updated last and arrives after 20 units at speed 10: 2 s.
        assertEquals(2.0, c.timeFinished, 1e-9);
    }

    @Test
    public void closingTheConsoleStopsItsTimer() throws Exception {
        close(console);
        assertFalse(view.t.isRunning());
    }

    @Test
    public void reopenedConsoleStartsWithTheSettingsItsWidgetsShow() throws Exception {
        // Every setting the test can reach is moved away from its default before the console is
        // closed and reopened.
        AbstractButton ids = find(console, AbstractButton.class, b -> b.getIcon() != null && icon(b).equals("see_id_button.png"));
        for (AbstractButton b : new AbstractButton[] {tip(console, "Enable/disable the grid"), ids, tip(console, "Change the Y-axis")}) {
            click(b);
        }
        onEdt(() -> {
            find(console, JComboBox.class, b -> true).setSelectedItem("4");
            JTextField field = find(console, JTextField.class, f -> true);
            field.setText("0.26");
            field.postActionEvent();
        });
        close(console);
        onEdt(() -> button(an, "Simulation").doClick());
        Simulation next = window(Simulation.class);
        assertTrue(tip(next, "Enable/disable the grid").isSelected() && c.activeGrids);
        assertTrue(c.seeIDs);
        assertEquals("inverted_button.png", icon(tip(next, "Change the Y-axis")));
        assertFalse(c.invertY);
        assertEquals("10", find(next, JComboBox.class, b -> true).getSelectedItem());
        assertEquals(10, c.numberGrids);
        assertEquals("0.1", find(next, JTextField.class, f -> true).getText());
        assertEquals(0.1, c.threshold, 0);
        // The 20 ms gap set in setUp is gone too: the new console starts with no display delay.
        assertEquals(0, c.updateGap);
    }
}
