/*
 * Builds the Swing window for playing back a node simulation, made of a drawing area inside an
 * internal frame, a toolbar of playback and display controls, and a read-only table of each node's
 * ID, X, Y and speed. The toolbar handlers pass the user's choices on by writing fields of the
 * object returned by Controls.getInstance(), such as stop, clear, stepbystep, updateGap,
 * threshold, invertY, activeGrids, numberGrids and seeIDs, and otherwise change only their own
 * icons or label text. myInitComponents must run before setContentPaneToInternal or modifyJTable,
 * because it alone assigns jInternalFrame1 and jTable2. The table and play button are held in
 * static fields, so the static methods modifyJTable and endSimulation act on whichever window was
 * built last. main instead opens a fixed-size window through initComponents.
 */
package calsaTor;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Every child of jPanel1 is placed by absolute pixel bounds. The sizes in myInitComponents grow
 * with the drawing size w by h, and initComponents uses fixed numbers instead.
 */
public class Simulation extends javax.swing.JFrame {

    private JInternalFrame jInternalFrame1;
    /**
     * Static so that the static modifyJTable can reach it. Each call to myInitComponents replaces
     * it, so only the newest window's table is updated.
     */
    private static javax.swing.JTable jTable2;
    private JButton clearButton;
    private JLabel currentTimeUpdate;
    private JLabel displayDelayLabel;
    private JLabel gridLinesLabel;
    private JButton invertYButton;
    /**
     * Assigned only by initComponents. myInitComponents uses jInternalFrame1 in its place.
     */
    private JInternalFrame jInternalFrame2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane2;
    /**
     * Assigned only by initComponents. myInitComponents fills jTable2 instead.
     */
    private JTable jTable1;
    private JToggleButton seeIDsButton;
    private JComboBox numberOfGrids;
    /**
     * Static so that endSimulation can swap its icon. Both init methods reassign it.
     */
    private static JButton playButton;
    private JLabel positionUpdateLabel;
    private JLabel secLabel;
    private JButton stepButton;
    private JToggleButton toogleGrid;
    private JTextField updatePosition;
    private JSlider updateTime;
    
    /**
     * Sizes everything from w and h. For example, w = 500 and h = 500 give an 840 by 660 frame, a
     * 600 by 600 internal frame at y = 40, and the table at x = 610. nodes supplies the table's
     * first rows in ascending key order.
     */
    public void myInitComponents(int w, int h, Hashtable<Integer,Node>nodes) {
        
        jPanel1 = new JPanel();
        playButton = new JButton();
        displayDelayLabel = new JLabel();
        currentTimeUpdate = new JLabel();
        jInternalFrame1 = new JInternalFrame();
        updateTime = new JSlider();
        clearButton = new JButton();
        stepButton = new JButton();
        positionUpdateLabel = new JLabel();
        updatePosition = new JTextField();
        secLabel = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTable2 = new javax.swing.JTable();
        invertYButton = new JButton();
        toogleGrid = new JToggleButton();
        gridLinesLabel = new JLabel();
        numberOfGrids = new JComboBox<>();
        seeIDsButton = new JToggleButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ns-2 Trace Toolkit v"+Controls.getInstance().getVersion()+" :: Simulation");
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Adds 340 pixels of width for the 100-pixel frame margin plus the table column, and 160
        // pixels of height for the frame margin plus the toolbar. setResizable(false) then keeps
        // the window at that size.
        setMinimumSize(new java.awt.Dimension(w + 340, h + 160));
        setResizable(false);

        // With a null layout, each child must get setBounds after add. A child left without bounds
        // keeps a zero size and never shows.
        jPanel1.setLayout(null);

        playButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/play_button.png"))); // NOI18N
        playButton.setToolTipText("Play and resume the current simulation");
        playButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playButtonActionPerformed(evt);
            }
        });
        jPanel1.add(playButton);
        playButton.setBounds(10, 11, 35, 25);

        displayDelayLabel.setText("Display delay:");
        jPanel1.add(displayDelayLabel);
        displayDelayLabel.setBounds(180, 14, 80, 14);

        // Starts as "1 ms" to match the slider value of 1 set below. Afterwards only
        // updateTimeStateChanged rewrites it.
        currentTimeUpdate.setText("1 ms");
        jPanel1.add(currentTimeUpdate);
        currentTimeUpdate.setBounds(345, 14, 45, 14);

        // Makes the internal frame 100 pixels wider and taller than the w by h area. The setBounds
        // call below repeats the same size, because under the null layout those bounds decide what
        // is shown.
        jInternalFrame1.setMinimumSize(new java.awt.Dimension(w + 100, h + 100));
        jInternalFrame1.setPreferredSize(new java.awt.Dimension(w + 100, h + 100));
        jInternalFrame1.setVisible(true);

        GroupLayout jInternalFrame1Layout = new GroupLayout(jInternalFrame1.getContentPane());
        jInternalFrame1.getContentPane().setLayout(jInternalFrame1Layout);
        jInternalFrame1Layout.setHorizontalGroup(
            jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, w + 100, Short.MAX_VALUE)
        );
        jInternalFrame1Layout.setVerticalGroup(
            jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, h + 100, Short.MAX_VALUE)
        );

        jPanel1.add(jInternalFrame1);
        // y = 40 puts it just under the toolbar, whose buttons end at y = 36 (11 + 25).
        jInternalFrame1.setBounds(0, 40, w + 100, h + 100);

        // Because JSlider's default maximum is 100, the delay range runs from 1 to 100.
        updateTime.setMinimum(1);
        updateTime.setPaintTicks(true);
        updateTime.setToolTipText("<html>\nThis parameter only affects the display of the simulation.<br>\nWith a lower value, the simulation will be shown slowly.<br>\nWith a higher value, the simulation will be shown faster.<br>\nKeep in mind that, it does not change tha number of times<br>\nthe position of the nodes are updated in a second.\n</html>");
        updateTime.setValue(1);
        updateTime.setMaximumSize(new java.awt.Dimension(36, 31));
        // Fires on every value change, including while the knob is being dragged, so updateGap
        // follows the slider live.
        updateTime.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt){
                updateTimeStateChanged(evt);
            }
        });
        jPanel1.add(updateTime);
        updateTime.setBounds(260, 14, 80, 28);

        updateTime.getAccessibleContext().setAccessibleName("");

        clearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/restart_button.png"))); // NOI18N
        clearButton.setToolTipText("Stop and restart the simulation from scratch.");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        jPanel1.add(clearButton);
        clearButton.setBounds(50, 11, 35, 25);

        stepButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/step_by_step_button.png"))); // NOI18N
        stepButton.setToolTipText("Next step");
        stepButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stepButtonActionPerformed(evt);
            }
        });
        jPanel1.add(stepButton);
        stepButton.setBounds(90, 11, 35, 25);

        positionUpdateLabel.setText("Position update:");
        jPanel1.add(positionUpdateLabel);
        positionUpdateLabel.setBounds(405, 14, 90, 14);

        updatePosition.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Sets only the text. Controls.threshold is written only after the user commits a value
        // through Enter or by moving focus away.
        updatePosition.setText("0.1");
        updatePosition.setToolTipText("<html>\nInterval between node position update.<br>\nMinimum allowed value = 0.01<br>\nMaximum allowed value = 10.0\n</html>");
        updatePosition.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updatePositionActionPerformed(evt);
            }
        });
        // Committing on focus loss applies the same range check as pressing Enter, so tabbing away
        // cannot leave an unchecked value behind.
        updatePosition.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                updatePositionFocusLost(evt);
            }
        });
        updatePosition.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                updatePositionInputMethodTextChanged(evt);
            }
        });
        jPanel1.add(updatePosition);
        // Sits between the "Position update:" label, which ends at x = 495, and the "sec" label at
        // x = 535.
        updatePosition.setBounds(500, 8, 32, 25);

        secLabel.setText("sec");
        jPanel1.add(secLabel);
        secLabel.setBounds(535, 14, 30, 14);

        jScrollPane2.setForeground(new java.awt.Color(240, 240, 240));

        // Starts with no rows and four columns. Rows are added from nodes just below.
        jTable2.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "ID", "X", "Y", "Speed"
            }
        ) {
            // isCellEditable indexes this array by column, so any added column needs its own entry
            // here, or asking about that column throws ArrayIndexOutOfBoundsException.
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        
        DefaultTableModel dtm = (DefaultTableModel) jTable2.getModel();
        jTable2.setDragEnabled(false);
        // Sorting fixes the row order. For example, keys {2, 0, 1} give rows for nodes 0, 1 and 2
        // in that order. modifyJTable later uses a node id directly as the row index, so it
        // matches only while the sorted keys run 0, 1, 2 and so on without gaps.
        List<Integer> list = Collections.list(nodes.keys());
        Collections.sort(list);
        
        Object[] data;
        for(Integer number : list) {
            // Rows start with the raw x0, y0 and speed values. Later updates through modifyJTable
            // replace them with formatted strings.
            data = new Object[]{nodes.get(number).idNode, nodes.get(number).x0, nodes.get(number).y0, nodes.get(number).speed};
            dtm.addRow(data);
        }

        // One right-aligning renderer is shared by all four columns.
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment( JLabel.RIGHT );
        jTable2.getColumnModel().getColumn(0).setCellRenderer( rightRenderer );
        jTable2.getColumnModel().getColumn(1).setCellRenderer( rightRenderer );
        jTable2.getColumnModel().getColumn(2).setCellRenderer( rightRenderer );
        jTable2.getColumnModel().getColumn(3).setCellRenderer( rightRenderer );
        // Replaces the header's default renderer so that the column titles are centred.
        DefaultTableCellRenderer center = new DefaultTableCellRenderer();
        center.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        jTable2.getTableHeader().setDefaultRenderer(center);
        
        // A disabled table also takes no row selection, which together with canEdit keeps it
        // display-only.
        jTable2.setEnabled(false);
        jScrollPane2.setViewportView(jTable2);

        jPanel1.add(jScrollPane2);
        // Placed 10 pixels to the right of the internal frame. Its 220 by 580 size is fixed and
        // does not follow h.
        jScrollPane2.setBounds(w+110, 60, 220, 580);

        invertYButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/inverted_button.png"))); // NOI18N
        invertYButton.setToolTipText("Change the Y-axis orientation.");
        invertYButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                invertYButtonActionPerformed(evt);
            }
        });
        jPanel1.add(invertYButton);
        invertYButton.setBounds(130, 11, 35, 25);

        toogleGrid.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/grid_button.png"))); // NOI18N
        // Starts selected. toogleGridActionPerformed flips activeGrids rather than reading this
        // state, so activeGrids has to start true for the two to agree.
        toogleGrid.setSelected(true);
        toogleGrid.setToolTipText("Enable/disable the grid lines in the display.");
        toogleGrid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toogleGridActionPerformed(evt);
            }
        });
        jPanel1.add(toogleGrid);
        toogleGrid.setBounds(580, 11, 35, 25);

        gridLinesLabel.setText("Grid lines:");
        jPanel1.add(gridLinesLabel);
        gridLinesLabel.setBounds(635, 16, 60, 14);

        // The entry at index i means i + 2 grid lines, which is the mapping
        // numberOfGridsActionPerformed relies on.
        numberOfGrids.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }));
        numberOfGrids.setToolTipText("Number of lines for the grid.");
        // Index 8 is "10". The listener is added only after this line, so the preselection does
        // not write numberGrids.
        numberOfGrids.setSelectedIndex(8);
        numberOfGrids.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numberOfGridsActionPerformed(evt);
            }
        });
        jPanel1.add(numberOfGrids);
        numberOfGrids.setBounds(695, 14, 50, 20);

        seeIDsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/see_id_button.png"))); // NOI18N
        // Starts selected, in line with the comment in seeIDsButtonActionPerformed.
        seeIDsButton.setSelected(true);
        seeIDsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seeIDsButtonActionPerformed(evt);
            }
        });
        jPanel1.add(seeIDsButton);
        seeIDsButton.setBounds(760, 11, 35, 25);

        // jPanel1 fills the content pane. The vertical group fixes its height at h + 160 with
        // PREFERRED_SIZE on both ends, so pack() cannot grow or shrink it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // Para que el tamaño de la pantalla no se pueda modificar (añado h)
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, w+340, Short.MAX_VALUE)
        );

        // Para que el tamaño de la pantalla no se pueda modificar
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, h+160, GroupLayout.PREFERRED_SIZE)
        );
        
        // On Linux, the labels and the combo box are set to an explicit 11-point plain Tahoma
        // font.
        if(Controls.getInstance().isLinux) {
            displayDelayLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
            positionUpdateLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
            secLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
            currentTimeUpdate.setFont(new Font("Tahoma", Font.PLAIN, 11));
            gridLinesLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
            numberOfGrids.setFont(new Font("Tahoma", Font.PLAIN, 11));
        }
        
        // Sizes the frame from the GroupLayout preferences set above.
        pack();
        
        Toolkit kit = Toolkit.getDefaultToolkit();
        // Loads the small logo as the window's title-bar and task icon.
        Image img = kit.createImage(getClass().getResource("/img/logo_ns2_small.png"));
        setIconImage(img);
        
        // Removes the internal frame's look-and-feel UI delegate, so no title bar or frame border
        // is installed around the drawing content.
        jInternalFrame1.setUI(null);
    }
    
    /**
     * Overwrites the X, Y and Speed cells of row id with text formatted by "0.0#". For example,
     * 3.14159 becomes "3.14" and 2 becomes "2.0". jTable2 must already exist, and an id at or past
     * the row count throws.
     */
    public static void modifyJTable(int id, double x, double y, double speed) {
        DefaultTableModel dtm = (DefaultTableModel) jTable2.getModel();
        DecimalFormat df = new DecimalFormat("0.0#");
        dtm.setValueAt(df.format(x), id, 1);
        dtm.setValueAt(df.format(y), id, 2);
        dtm.setValueAt(df.format(speed), id, 3);
    }

    /**
     * Marks the simulation as stopped and sets the play button's icon to the image at path.
     */
    public static void endSimulation(URL path) {
        Controls.getInstance().stop = true;
        playButton.setIcon(new ImageIcon(path));
    }
    
    /**
     * Swaps in the given container as the drawing content. jInternalFrame1 exists only after
     * myInitComponents has run.
     */
    public void setContentPaneToInternal(Container content) {
        jInternalFrame1.setContentPane(content);
    }
    
    /**
     * Builds the same toolbar with fixed sizes: a 600 by 600 internal frame, the table at x = 610,
     * and an 840 by 667 panel. It fills jInternalFrame2 and jTable1, adds no table rows, and does
     * not set the window icon or remove the internal frame's UI delegate.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        playButton = new JButton();
        displayDelayLabel = new JLabel();
        currentTimeUpdate = new JLabel();
        jInternalFrame2 = new JInternalFrame();
        updateTime = new JSlider();
        clearButton = new JButton();
        stepButton = new JButton();
        positionUpdateLabel = new JLabel();
        updatePosition = new JTextField();
        secLabel = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTable1 = new javax.swing.JTable();
        invertYButton = new JButton();
        toogleGrid = new JToggleButton();
        gridLinesLabel = new JLabel();
        numberOfGrids = new JComboBox<>();
        seeIDsButton = new JToggleButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Simulation");
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setMinimumSize(new java.awt.Dimension(500, 500));
        setResizable(false);

        jPanel1.setLayout(null);

        playButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/play_button.png"))); // NOI18N
        playButton.setToolTipText("Play and resume the current simulation");
        playButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playButtonActionPerformed(evt);
            }
        });
        jPanel1.add(playButton);
        playButton.setBounds(10, 11, 35, 25);

        displayDelayLabel.setText("Display delay:");
        jPanel1.add(displayDelayLabel);
        displayDelayLabel.setBounds(180, 14, 80, 14);

        currentTimeUpdate.setText("1 ms");
        jPanel1.add(currentTimeUpdate);
        currentTimeUpdate.setBounds(345, 14, 45, 14);

        // The 800 by 800 sizes are not what shows on screen. The setBounds call below fixes the
        // shown size at 600 by 600 under the null layout.
        jInternalFrame2.setMinimumSize(new java.awt.Dimension(800, 800));
        jInternalFrame2.setPreferredSize(new java.awt.Dimension(800, 800));
        jInternalFrame2.setVisible(true);

        GroupLayout jInternalFrame2Layout = new GroupLayout(jInternalFrame2.getContentPane());
        jInternalFrame2.getContentPane().setLayout(jInternalFrame2Layout);
        jInternalFrame2Layout.setHorizontalGroup(
            jInternalFrame2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 584, Short.MAX_VALUE)
        );
        jInternalFrame2Layout.setVerticalGroup(
            jInternalFrame2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 571, Short.MAX_VALUE)
        );

        jPanel1.add(jInternalFrame2);
        jInternalFrame2.setBounds(0, 40, 600, 600);

        updateTime.setMinimum(1);
        updateTime.setPaintTicks(true);
        updateTime.setToolTipText("<html>\nThis parameter only affects the display of the simulation.<br>\nWith a lower value, the simulation will be shown slowly.<br>\nWith a higher value, the simulation will be shown faster.<br>\nKeep in mind that, it does not change tha number of times<br>\nthe position of the nodes are updated in a second.\n</html>");
        updateTime.setValue(1);
        updateTime.setMaximumSize(new java.awt.Dimension(36, 31));
        updateTime.setName("hola"); // NOI18N
        updateTime.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt){
                updateTimeStateChanged(evt);
            }
        });
        jPanel1.add(updateTime);
        updateTime.setBounds(260, 14, 80, 28);

        updateTime.getAccessibleContext().setAccessibleName("");

        clearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/restart_button.png"))); // NOI18N
        clearButton.setToolTipText("Stop and restart the simulation from scratch.");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        jPanel1.add(clearButton);
        clearButton.setBounds(50, 11, 35, 25);

        stepButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/step_by_step_button.png"))); // NOI18N
        stepButton.setToolTipText("Next step");
        stepButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stepButtonActionPerformed(evt);
            }
        });
        jPanel1.add(stepButton);
        stepButton.setBounds(90, 11, 35, 25);

        positionUpdateLabel.setText("Position update:");
        jPanel1.add(positionUpdateLabel);
        positionUpdateLabel.setBounds(405, 14, 90, 14);

        updatePosition.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        updatePosition.setText("0.1");
        updatePosition.setToolTipText("<html>\nInterval between node position update.<br>\nMinimum allowed value = 0.01<br>\nMaximum allowed value = 10.0\n</html>");
        updatePosition.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updatePositionActionPerformed(evt);
            }
        });
        updatePosition.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                updatePositionFocusLost(evt);
            }
        });
        updatePosition.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                updatePositionInputMethodTextChanged(evt);
            }
        });
        jPanel1.add(updatePosition);
        // This copy is 20 pixels tall at y = 11, whereas myInitComponents uses 25 pixels at y = 8.
        updatePosition.setBounds(500, 11, 32, 20);

        secLabel.setText("sec");
        jPanel1.add(secLabel);
        secLabel.setBounds(535, 14, 30, 14);

        jScrollPane2.setForeground(new java.awt.Color(240, 240, 240));

        jTable1.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "ID", "X", "Y", "Speed"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // The table stays empty and keeps the default cell and header renderers.
        jTable1.setEnabled(false);
        jScrollPane2.setViewportView(jTable1);

        jPanel1.add(jScrollPane2);
        jScrollPane2.setBounds(610, 60, 220, 580);

        invertYButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/inverted_button.png"))); // NOI18N
        invertYButton.setToolTipText("Change the Y-axis orientation.");
        invertYButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                invertYButtonActionPerformed(evt);
            }
        });
        jPanel1.add(invertYButton);
        invertYButton.setBounds(130, 11, 35, 25);

        toogleGrid.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/grid_button.png"))); // NOI18N
        toogleGrid.setSelected(true);
        toogleGrid.setToolTipText("Enable/disable the grid lines in the display.");
        toogleGrid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toogleGridActionPerformed(evt);
            }
        });
        jPanel1.add(toogleGrid);
        toogleGrid.setBounds(580, 11, 35, 25);

        gridLinesLabel.setText("Grid lines:");
        jPanel1.add(gridLinesLabel);
        gridLinesLabel.setBounds(635, 16, 60, 14);

        // Offers only 2 to 10 lines and preselects nothing, so "2" shows first. The index + 2
        // mapping still holds.
        numberOfGrids.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "10" }));
        numberOfGrids.setToolTipText("Number of lines for the grid.");
        numberOfGrids.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numberOfGridsActionPerformed(evt);
            }
        });
        jPanel1.add(numberOfGrids);
        numberOfGrids.setBounds(695, 14, 50, 20);

        seeIDsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/see_id_button.png"))); // NOI18N
        seeIDsButton.setSelected(true);
        seeIDsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seeIDsButtonActionPerformed(evt);
            }
        });
        jPanel1.add(seeIDsButton);
        seeIDsButton.setBounds(760, 11, 35, 25);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // Para que el tamaño de la pantalla no se pueda modificar
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 840, Short.MAX_VALUE)
        );

        // Para que el tamaño de la pantalla no se pueda modificar
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 667, GroupLayout.PREFERRED_SIZE)
        );

        // Sizes the frame from the fixed 840 by 667 panel.
        pack();
    }                       

    /**
     * Copies the slider value into updateGap and echoes it in the label. For example, 25 gives "25
     * ms".
     */
    private void updateTimeStateChanged(ChangeEvent evt) {                                        
        Controls.getInstance().updateGap = updateTime.getValue();
        currentTimeUpdate.setText(updateTime.getValue()+" ms");
    }                                       

    /**
     * Sets clear and stop together, then shows the play icon again so that the next click on play
     * resumes.
     */
    private void clearButtonActionPerformed(ActionEvent evt) {                                            
        Controls.getInstance().clear = true;
        Controls.getInstance().stop = true;
        playButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/play_button.png")));
    }                                           

    /**
     * Only ever sets stepbystep to true here. Each click raises the flag again.
     */
    private void stepButtonActionPerformed(ActionEvent evt) {                                           
        Controls.getInstance().stepbystep = true;
    }                                          

    /**
     * Parses the text, rounds it to two decimals, then applies it only if it lies between 0.01 and
     * 10.0. For example, "0.5" sets threshold to 0.5 and rewrites the text as "0.5". "15" only
     * resets the text to "10.0", leaving threshold as it was.
     */
    private void updatePositionActionPerformed(ActionEvent evt) {                                               
        // The value saved here is written back in the catch, so a parse failure leaves threshold
        // as it was.
        double backup = Controls.getInstance().threshold;
        try {
            double newvalue = Double.parseDouble(updatePosition.getText());
            // new BigDecimal(double) takes the exact binary value, then scale 2 with HALF_EVEN
            // rounding cuts it to hundredths. For example, "0.004" becomes 0.00 and falls below
            // the minimum. "NaN" and "Infinity" parse but make this constructor throw
            // NumberFormatException, so they end in the catch with the text left unchanged.
            BigDecimal bb = new BigDecimal(newvalue).setScale(2, RoundingMode.HALF_EVEN);
            newvalue = bb.doubleValue();
            
            // The bounds apply after rounding, so "0.005" rounds to 0.00 and resets the text to
            // "0.01" without touching threshold.
            if((newvalue < 0.01) || (newvalue > 10.0)) {
                if(newvalue < 0.01) {
                    updatePosition.setText("0.01");
                } else {
                    updatePosition.setText("10.0");
                }
            } else {
                Controls.getInstance().threshold = newvalue;
                // Rewrites the field in normalized form, so "0.50" shows as "0.5" and "1" as
                // "1.0".
                updatePosition.setText(Double.toString(newvalue));
            }
        } catch (NumberFormatException nfe) {
            // Volvemos al valor anterior de del umbral de actualizacion
            Controls.getInstance().threshold = backup;
        }
    }                                              

    /**
     * Receives input-method text changes and does nothing with them.
     */
    private void updatePositionInputMethodTextChanged(InputMethodEvent evt) {                                                      
        
    }                                                     

    /**
     * Repeats the Enter-key validation when the field loses focus, with the same rounding, bounds
     * and fallback.
     */
    private void updatePositionFocusLost(FocusEvent evt) {                                         
        double backup = Controls.getInstance().threshold;
        try {
            double newvalue = Double.parseDouble(updatePosition.getText());
            BigDecimal bb = new BigDecimal(newvalue).setScale(2, RoundingMode.HALF_EVEN);
            newvalue = bb.doubleValue();
            
            if((newvalue < 0.01) || (newvalue > 10.0)) {
                if(newvalue < 0.01) {
                    updatePosition.setText("0.01");
                } else {
                    updatePosition.setText("10.0");
                }
            } else {
                Controls.getInstance().threshold = newvalue;
                updatePosition.setText(Double.toString(newvalue));
            }
        } catch (NumberFormatException nfe) {
            // Volvemos al valor anterior de del umbral de actualizacion
            Controls.getInstance().threshold = backup;
        }
        
    }                                        

    /**
     * Flips activeGrids on each click, whatever the button's selected state.
     */
    private void toogleGridActionPerformed(ActionEvent evt) {                                           
        Controls.getInstance().activeGrids = !Controls.getInstance().activeGrids;
    }                                          

    private void numberOfGridsActionPerformed(ActionEvent evt) {                                              
        // Turns the selected index into a line count: index 0 gives 2 lines, and index 8 gives 10.
        Controls.getInstance().numberGrids = numberOfGrids.getSelectedIndex()+2;
    }                                             

    /**
     * Flips invertY, then picks the icon from the new value: desinverted_button.png while
     * inverted, inverted_button.png otherwise.
     */
    private void invertYButtonActionPerformed(ActionEvent evt) {                                              
        Controls.getInstance().invertY = !Controls.getInstance().invertY;
        if(!Controls.getInstance().invertY) {
            invertYButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/inverted_button.png")));
        } else {
            invertYButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/desinverted_button.png")));
        }
    }                                             

    /**
     * Flips stop. While running, the button shows pause, and while stopped it shows play, so the
     * icon always offers the next action.
     */
    private void playButtonActionPerformed(ActionEvent evt) {                                           
        Controls.getInstance().stop = !Controls.getInstance().stop;
        if(!Controls.getInstance().stop) {
            playButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/pause_button.png")));
        } else {
            playButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/play_button.png")));
        }
    }                                          

    private void seeIDsButtonActionPerformed(ActionEvent evt) {                                             
        // Flips the flag rather than reading seeIDsButton.isSelected(), so the flag and the
        // button must start equal.
        Controls.getInstance().seeIDs = !Controls.getInstance().seeIDs;
    }                                            

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /** Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the event dispatch thread through invokeLater. initComponents leaves the
                // node table empty and the internal frame without drawing content.
                Simulation sim = new Simulation();
                sim.initComponents();
                sim.setVisible(true);
            }
        });
    }
}
