/*
 * Shows a fixed-size summary of the trace that a Home window has loaded, and opens one extra frame
 * per button: the replay console, a scatter plot of start positions, and histograms of speed, X
 * and Y. Home hands itself over through setInstanceInitial. The summary, the console, the start
 * plot and the speed histogram all read Home's nodes and bounds. The X and Y histograms instead
 * read the positions written to tmp/movs.mv and cache them in the shared Controls singleton. Each
 * extra frame has its own Controls flag, set here when the frame opens, so a second press while it
 * is open does nothing.
 */
package calsaTor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Analysis window opened by Home.openAnalyzeWindow. It shows a summary of the loaded trace and
 * opens the simulation console, the plot of the initial positions and the histograms of speed, X
 * and Y.
 */
public class AnalyzeWindow extends JFrame {

    /**
     * Null until setInstanceInitial runs. Back, Simulation, Initial positions and Speed histogram
     * all dereference it, so it must be set before those buttons are used.
     */
    Home instanceInitial; /** The Home window that opened this one, shown again by Back */
    /**
     * Example: X positions from 30 to 70 split into 20 bins give bins 2 wide.
     */
    private static final int BINS = 20; /** Number of bins of every histogram */

    //Constructor
    public AnalyzeWindow() {
        // initComponents must run first, because the Linux font loop below walks jPanel1's
        // children, and those exist only after it.
        initComponents();
        // On Linux, every text component is set to the same 11 point font, as in Home.
        if (Controls.getInstance().isLinux) {
            // Only the panel's direct children are visited; that reaches every label and button,
            // since all of them are added straight to jPanel1.
            for (Component c : jPanel1.getComponents()) {
                c.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            }
        }
        setTitle("ns-2 Trace Toolkit v" + Controls.getInstance().getVersion() + " :: Analysis");
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image img = kit.createImage(getClass().getResource("/img/logo_ns2_small.png"));
        setIconImage(img);
    }

    /**
     * Places every widget at absolute pixel bounds on a panel with a null layout, which is why the
     * window is also made non-resizable. The GroupLayout only stretches jPanel1 over the content
     * pane, at a preferred 439 by 250.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        summaryLabel = new javax.swing.JLabel();
        consoleButton = new javax.swing.JButton();
        initialPositionButton = new javax.swing.JButton();
        speedHistogramButton = new javax.swing.JButton();
        histogramXButton = new javax.swing.JButton();
        histogramYButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();

        // Closing this window through its title bar ends the whole program. Back uses dispose
        // instead, and the histogram frames use DISPOSE_ON_CLOSE, so neither of them exits.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(245, 245, 245));
        jPanel1.setLayout(null);

        // Top alignment keeps the multi-line HTML summary starting at the top of its 400 by 150
        // box instead of centred in it.
        summaryLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jPanel1.add(summaryLabel);
        summaryLabel.setBounds(16, 15, 400, 150);

        // The six buttons sit in two rows of three, each 137 wide and placed 141 pixels apart.
        consoleButton.setText("Simulation");
        consoleButton.setToolTipText("Replay the movements of the nodes");
        consoleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                consoleButtonActionPerformed(evt);
            }
        });
        jPanel1.add(consoleButton);
        consoleButton.setBounds(10, 175, 137, 23);

        initialPositionButton.setText("Initial positions");
        initialPositionButton.setToolTipText("Plot the initial position of every node");
        initialPositionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                initialPositionButtonActionPerformed(evt);
            }
        });
        jPanel1.add(initialPositionButton);
        initialPositionButton.setBounds(151, 175, 137, 23);

        speedHistogramButton.setText("Speed histogram");
        speedHistogramButton.setToolTipText("Histogram of the speeds of all movements");
        speedHistogramButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                speedHistogramButtonActionPerformed(evt);
            }
        });
        jPanel1.add(speedHistogramButton);
        speedHistogramButton.setBounds(292, 175, 137, 23);

        histogramXButton.setText("X histogram");
        histogramXButton.setToolTipText("Histogram of the X positions of the nodes over time");
        histogramXButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                histogramXButtonActionPerformed(evt);
            }
        });
        jPanel1.add(histogramXButton);
        histogramXButton.setBounds(10, 210, 137, 23);

        histogramYButton.setText("Y histogram");
        histogramYButton.setToolTipText("Histogram of the Y positions of the nodes over time");
        histogramYButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                histogramYButtonActionPerformed(evt);
            }
        });
        jPanel1.add(histogramYButton);
        histogramYButton.setBounds(151, 210, 137, 23);

        backButton.setText("Back");
        backButton.setToolTipText("Go back to the home window");
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });
        jPanel1.add(backButton);
        backButton.setBounds(292, 210, 137, 23);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
        );

        // pack sizes the frame to the layout's preferred size, so the panel comes out 439 by 250.
        pack();
    }

    /** Keeps the Home window and shows the summary of its register */
    public void setInstanceInitial(Home home) {
        instanceInitial = home;
        // The 0.0# pattern prints one or two decimals: 30 prints as 30.0 and 0.333 as 0.33.
        DecimalFormat df = new DecimalFormat("0.0#");
        // The values are copied into the label once, here, so later changes to Home do not show
        // until a new window is given Home. The interval is home.threshold as typed at Load, so
        // 0.5 shows as 0.5 sec.
        summaryLabel.setText("<html><b>File:</b> " + home.traceFile.getName()
                + "<br><b>Nodes:</b> " + home.nodes.size()
                + "<br><b>Movements:</b> " + home.sizeMovements
                + "<br><b>X:</b> " + df.format(home.minx) + " to " + df.format(home.maxx)
                + "<br><b>Y:</b> " + df.format(home.miny) + " to " + df.format(home.maxy)
                + "<br><b>Speed:</b> " + df.format(home.mins) + " to " + df.format(home.maxs)
                + "<br><b>Time:</b> " + df.format(home.mint) + " to " + df.format(home.maxt)
                + "<br><b>Update interval:</b> " + home.threshold + " sec</html>");
    }

    private void backButtonActionPerformed(ActionEvent evt) {
        // dispose releases this frame without running EXIT_ON_CLOSE, which only applies to a close
        // from the window frame. Home keeps its loaded state and is only made visible again.
        dispose();
        instanceInitial.setVisible(true);
    }

    private void consoleButtonActionPerformed(ActionEvent evt) {
        // Only one console at a time; ExitListener clears the flag when it closes.
        if (Controls.getInstance().windowActive) {
            return;
        }
        Controls.getInstance().windowActive = true;
        // A console opened again replays from the initial positions and from mint, with the
        // settings its new widgets show.
        Controls.getInstance().clear = true;
        Controls.getInstance().activeGrids = true;
        Controls.getInstance().seeIDs = true;
        Controls.getInstance().invertY = false;
        Controls.getInstance().numberGrids = 10;
        // This threshold is the console's own replay setting in Controls, separate from
        // home.threshold shown in the summary.
        Controls.getInstance().threshold = 0.1;
        Controls.getInstance().updateGap = 0;
        Home h = instanceInitial;
        // The viewport gets the loaded trace's X and Y bounds, its time span from mint to maxt,
        // and a 500 by 500 drawing size.
        Viewport view = new Viewport(h.nodes, h.minx, h.miny, h.maxx, h.maxy, h.mint, h.maxt, 500, 500);
        // A closed console's timer would go on firing and sleeping on the event thread.
        WindowUtilities.openInJFrame(view, 500, 500, "ns-2 Trace Toolkit v" + Controls.getInstance().getVersion()
                + " :: Simulation", h.nodes).addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                view.t.stop();
            }
        });
    }

    /**
     * Plots one point per node at its start (x0, y0), taken from the nodes map, not the movements.
     * With the test trace these are (30, 20) and (50, 0). The tests check that the flag is cleared
     * again when the plot frame closes.
     */
    private void initialPositionButtonActionPerformed(ActionEvent evt) {
        if (Controls.getInstance().windowInitialPositionActive) {
            return;
        }
        Controls.getInstance().windowInitialPositionActive = true;
        XYSeries series = new XYSeries("Nodes");
        for (Node n : instanceInitial.nodes.values()) {
            series.add(n.x0, n.y0);
        }
        // The frame helper is given a 600 by 600 size and a white background.
        WindowUtilities.openInJFrameForInitialPosition(new ChartPanel(ChartFactory.createScatterPlot(
                "Initial position of the nodes", "X", "Y", new XYSeriesCollection(series))),
                600, 600, "ns-2 Trace Toolkit v" + Controls.getInstance().getVersion() + " :: Initial position", Color.white);
    }

    private void speedHistogramButtonActionPerformed(ActionEvent evt) {
        if (Controls.getInstance().windowSpeedHistogramActive) {
            return;
        }
        Controls.getInstance().windowSpeedHistogramActive = true;
        // Taken from each node's movs, because a shift empties Home.movements.
        double[] values = instanceInitial.nodes.values().stream()
                .flatMap(n -> n.movs.stream()).mapToDouble(mov -> mov.speed).toArray();
        // With the two-movement test trace the values are 10 and 20, so the 20 bins span 10 to 20
        // and hold two counts in total.
        openHistogram("Speed", values, new ExitListenerSpeedHistogram());
    }

    private void histogramXButtonActionPerformed(ActionEvent evt) {
        // Thanks to the short-circuit, readMovements runs only when no X frame is open. If the
        // read fails, the flag stays unset, so the button can be pressed again.
        if (Controls.getInstance().windowHistogramXActive || !readMovements()) {
            return;
        }
        Controls.getInstance().windowHistogramXActive = true;
        // After a shift, shifted returns a moved copy and leaves the cached array alone, so the
        // cache keeps the Load-time positions for the next call.
        openHistogram("X", shifted(Controls.getInstance().valuesx, Controls.getInstance().minX,
                Controls.getInstance().offsetX), new ExitListenerXHistogram());
    }

    private void histogramYButtonActionPerformed(ActionEvent evt) {
        // Same steps as the X button, on the second column of tmp/movs.mv and with the Y minimum
        // and offset.
        if (Controls.getInstance().windowHistogramYActive || !readMovements()) {
            return;
        }
        Controls.getInstance().windowHistogramYActive = true;
        openHistogram("Y", shifted(Controls.getInstance().valuesy, Controls.getInstance().minY,
                Controls.getInstance().offsetY), new ExitListenerYHistogram());
    }

    /**
     * Reads the positions that Home.makeMovements wrote to tmp/movs.mv into Controls.valuesx and
     * valuesy, once per loaded file. Returns false if the file cannot be read.
     */
    private boolean readMovements() {
        Controls c = Controls.getInstance();
        // analyzedInvoked makes the file be read only once. Both histograms share the arrays it
        // fills, so opening Y after X reads nothing.
        if (c.analyzedInvoked) {
            return true;
        }
        // Both arrays hold one slot per line that Home counted in GLOBAL_COUNTER, and one line is
        // read per slot.
        c.valuesx = new double[Home.GLOBAL_COUNTER];
        c.valuesy = new double[Home.GLOBAL_COUNTER];
        // The path is relative to the process working directory.
        try (BufferedReader br = new BufferedReader(new FileReader("tmp/movs.mv"))) {
            for (int i = 0; i < Home.GLOBAL_COUNTER; i++) {
                StringTokenizer strt = new StringTokenizer(br.readLine());
                // X and Y are the first two whitespace-separated tokens of a line; any further
                // tokens are ignored.
                c.valuesx[i] = Double.parseDouble(strt.nextToken());
                c.valuesy[i] = Double.parseDouble(strt.nextToken());
            }
        } catch (IOException ex) {
            // The flag is not set on this path, so the next press tries the file again.
            Logger.getLogger(AnalyzeWindow.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Problems reading tmp/movs.mv.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The flag is set only after every line has been parsed.
        c.analyzedInvoked = true;
        return true;
    }

    /**
     * tmp/movs.mv is written at Load, before any shift, so after a shift each value is moved the
     * way Home moved the trace: v - min + offset, with min the unshifted minimum.
     */
    private double[] shifted(double[] values, double min, double offset) {
        // Before a shift, the shared cached array itself is returned, not a copy.
        if (!Controls.getInstance().shifted) {
            return values;
        }
        double[] moved = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // Example: with minX 30 and offset 10, 30 becomes 10 and 70 becomes 50. That is the 10
            // to 50 range the X histogram shows after a shift of 10.
            moved[i] = values[i] - min + offset;
        }
        return moved;
    }

    /** Opens a histogram of values in its own frame, closed by the given listener */
    private void openHistogram(String name, double[] values, WindowAdapter listener) {
        // HistogramDataset splits the range from the smallest to the largest value into BINS equal
        // bins and counts the values in each.
        HistogramDataset dataset = new HistogramDataset();
        dataset.addSeries(name, values, BINS);
        // The tests find each frame by the ":: name histogram" end of this title.
        JFrame frame = new JFrame("ns-2 Trace Toolkit v" + Controls.getInstance().getVersion() + " :: " + name + " histogram");
        frame.setContentPane(new ChartPanel(ChartFactory.createHistogram(
                name + " histogram", name, "Frequency", dataset)));
        frame.setSize(600, 450);
        // Unlike JFrame's default HIDE_ON_CLOSE, this releases the frame. The listener is what
        // clears the matching Controls flag, as the tests check after closing.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(listener);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    // Variables declaration
    private javax.swing.JButton backButton;
    private javax.swing.JButton consoleButton;
    private javax.swing.JButton histogramXButton;
    private javax.swing.JButton histogramYButton;
    private javax.swing.JButton initialPositionButton;
    /**
     * Holds every widget; the Linux font loop walks its children.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton speedHistogramButton;
    private javax.swing.JLabel summaryLabel;
    // End of variables declaration
}
