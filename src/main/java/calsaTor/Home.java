/*
 * Home window of a Swing tool that loads a mobility trace of `$node_` position lines and `$ns_`
 * setdest lines, then either rewrites it moved to a new origin or hands it to an analysis window.
 * Explore picks a file, and Load asks for a time step and runs readFile on a worker thread.
 * readFile fills the node table and movement list, records coordinate, speed and time bounds, and
 * writes a sampled position file through makeMovements. The two shift actions move every
 * coordinate so the lowest point sits at user offsets, write a sibling `_shifted.tr` file and
 * update the bounds. All handlers share the notice thread `t`, the bounds and the collections, and
 * publish bounds, offsets and flags on the Controls singleton.
 */
package calsaTor;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

/**
 * One frame owns every piece of loaded trace state; openAnalyzeWindow hands this instance to the
 * analysis window rather than copying the data.
 */
public class Home extends JFrame {

    //ATTRIBUTES
    Hashtable<Integer, Node> nodes = new Hashtable();   //<idNode,Node>
    /**
     * Movements are kept in file order; after a successful shift this list is cleared, while each
     * node still holds its own shifted movements in `movs`.
     */
    ArrayList<Movement> movements = new ArrayList(); //List of movement, used to handle Shift It
    /**
     * Kept as a field so the finally block in readFile can close it on every exit path.
     */
    Scanner sc;
    /**
     * Current notice thread; each load, shift or analyze action replaces it, and closeNotice
     * always acts on whichever thread is stored here at that moment.
     */
    Thread t;
    /**
     * Set by Explore and kept until another file is chosen; Start over changes only the label, not
     * this reference.
     */
    File traceFile;
    /**
     * Bounds start at positive or negative infinity in readFile and are narrowed per record; after
     * a shift, minx and miny equal the offsets.
     */
    double minx, miny, maxx, maxy, mins, maxs, mint, maxt, xoffset, yoffset; //for register
    int numNodes, minIdNode, maxIdNode, sizeMovements;
    /**
     * Static, reset in the constructor and in makeMovements; it ends up as the number of
     * coordinate lines the last makeMovements call wrote.
     */
    static int GLOBAL_COUNTER;
    /**
     * Replaced by the value typed at Load before readFile runs, so makeMovements always steps by
     * the user's interval.
     */
    double threshold = 0.1; //Default time interval
    
    //Constructor
    public Home() {
        // The widgets must exist first, because the font overrides and the title below act on
        // them.
        initComponents();
        // The flag is set in main before this constructor runs; on Linux every label and button
        // except the title switches to an 11-point plain font.
        if(Controls.getInstance().isLinux)
        {
            chooseLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            exploreButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            loadButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            fileSelectedLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            shiftButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            shiftAnalyzeButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            analyzeButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            startOverButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            supportlabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
            aboutlabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
        }
        // This replaces the version-less title set in initComponents.
        setTitle("ns-2 Trace Toolkit v" + Controls.getInstance().getVersion() + " :: Home");
        JComponent.setDefaultLocale(Locale.ENGLISH);
        // Both delays set to zero make tooltips appear at once and reappear at once when moving
        // between components.
        ToolTipManager.sharedInstance().setReshowDelay(0);
        ToolTipManager.sharedInstance().setInitialDelay(0);
        Toolkit kit = Toolkit.getDefaultToolkit();
        // The icon is loaded from the classpath, so the image must be packaged under `/img`.
        Image img = kit.createImage(getClass().getResource("/img/logo_ns2_small.png"));
        setIconImage(img);
        sizeMovements = 0;
        GLOBAL_COUNTER = 0;
    }

    /**
     * Builds the fixed-size frame: the panel uses a null layout, so every widget is placed by
     * explicit pixel bounds.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        shiftButton = new javax.swing.JButton();
        chooseLabel = new javax.swing.JLabel();
        exploreButton = new javax.swing.JButton();
        loadButton = new javax.swing.JButton();
        fileSelectedLabel = new javax.swing.JLabel();
        shiftAnalyzeButton = new javax.swing.JButton();
        startOverButton = new javax.swing.JButton();
        titleAppHome = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        supportlabel = new javax.swing.JLabel();
        aboutlabel = new javax.swing.JLabel();
        analyzeButton = new javax.swing.JButton();

        // Closing this frame ends the whole application.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ns-2 Trace Toolkit :: Home");
        setBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setName("initialFrame"); // NOI18N
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(245, 245, 245));
        // With no layout manager, each setBounds call below is the only thing that positions and
        // sizes a widget.
        jPanel1.setLayout(null);

        shiftButton.setText("Shift it");
        shiftButton.setToolTipText("<html>\nShift the lower left window corner to a new position\n</html>");
        // Shift, Shift & Analyze, Analyze, Load and Start over all start disabled; only Explore is
        // active until a file is chosen.
        shiftButton.setEnabled(false);
        shiftButton.setMaximumSize(new java.awt.Dimension(120, 23));
        shiftButton.setMinimumSize(new java.awt.Dimension(120, 23));
        shiftButton.setPreferredSize(new java.awt.Dimension(115, 23));
        shiftButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                shiftButtonActionPerformed(evt);
            }
        });
        jPanel1.add(shiftButton);
        shiftButton.setBounds(26, 210, 120, 23);

        chooseLabel.setText("Choose the trace file: ");
        jPanel1.add(chooseLabel);
        chooseLabel.setBounds(34, 153, 107, 14);

        exploreButton.setText("Explore...");
        exploreButton.setToolTipText("Search a trace file to be shifted or analyzed");
        exploreButton.setMaximumSize(new java.awt.Dimension(120, 23));
        exploreButton.setMinimumSize(new java.awt.Dimension(120, 23));
        exploreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exploreButtonActionPerformed(evt);
            }
        });
        jPanel1.add(exploreButton);
        exploreButton.setBounds(160, 149, 120, 23);

        loadButton.setText("Load");
        loadButton.setToolTipText("Load the current selected file");
        loadButton.setEnabled(false);
        loadButton.setMaximumSize(new java.awt.Dimension(120, 23));
        loadButton.setMinimumSize(new java.awt.Dimension(120, 23));
        loadButton.setPreferredSize(new java.awt.Dimension(81, 23));
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });
        jPanel1.add(loadButton);
        loadButton.setBounds(292, 149, 120, 23);

        fileSelectedLabel.setText("No file selected!");
        jPanel1.add(fileSelectedLabel);
        fileSelectedLabel.setBounds(160, 175, 250, 14);

        shiftAnalyzeButton.setText("Shift & Analyze it");
        shiftAnalyzeButton.setToolTipText("<html>\nShift the lower left window corner to a new position.<br>\nAfter, display a window that shows the information<br>\nabout the current selected file, such as initial position<br>\nand speed of the nodes\n</html>");
        shiftAnalyzeButton.setActionCommand("Analyze it");
        shiftAnalyzeButton.setEnabled(false);
        shiftAnalyzeButton.setMaximumSize(new java.awt.Dimension(120, 23));
        shiftAnalyzeButton.setMinimumSize(new java.awt.Dimension(120, 23));
        shiftAnalyzeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                shiftAnalyzeButtonActionPerformed(evt);
            }
        });
        jPanel1.add(shiftAnalyzeButton);
        shiftAnalyzeButton.setBounds(292, 210, 120, 23);

        startOverButton.setText("Start over!");
        startOverButton.setToolTipText("Restart from scratch everything");
        startOverButton.setEnabled(false);
        startOverButton.setMaximumSize(new java.awt.Dimension(120, 23));
        startOverButton.setMinimumSize(new java.awt.Dimension(120, 23));
        startOverButton.setPreferredSize(new java.awt.Dimension(115, 23));
        startOverButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startOverButtonActionPerformed(evt);
            }
        });
        jPanel1.add(startOverButton);
        startOverButton.setBounds(160, 244, 120, 23);

        titleAppHome.setFont(new java.awt.Font("Courier New", java.awt.Font.BOLD, 24)); // NOI18N
        titleAppHome.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        titleAppHome.setText("ns-2 Trace Toolkit");
        jPanel1.add(titleAppHome);
        titleAppHome.setBounds(140, 50, 290, 28);

        // The image is loaded from the classpath when the frame is built; a missing resource would
        // fail here, before the frame opens.
        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/logoucv_new.png"))); // NOI18N
        jLabel5.setToolTipText("<html>\n<b>Universidad Central de Venezuela - Caracas, Venezuela</b>\n</html>");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(10, 11, 120, 120);

        supportlabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        supportlabel.setText("Support");
        supportlabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        supportlabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                supportlabelMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                supportlabelMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                supportlabelMouseExited(evt);
            }
        });
        jPanel1.add(supportlabel);
        supportlabel.setBounds(375, 255, 50, 14);

        aboutlabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        aboutlabel.setText("About");
        aboutlabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        aboutlabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                aboutlabelMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                aboutlabelMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                aboutlabelMouseExited(evt);
            }
        });
        jPanel1.add(aboutlabel);
        aboutlabel.setBounds(375, 270, 50, 14);

        analyzeButton.setText("Analyze it");
        analyzeButton.setToolTipText("<html>\nDisplay a window that shows the information<br>\nabout the current selected file, such as initial position<br>\nand speed of the nodes\n</html>");
        analyzeButton.setEnabled(false);
        analyzeButton.setMaximumSize(new java.awt.Dimension(120, 23));
        analyzeButton.setMinimumSize(new java.awt.Dimension(120, 23));
        analyzeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                analyzeButtonActionPerformed(evt);
            }
        });
        jPanel1.add(analyzeButton);
        analyzeButton.setBounds(160, 210, 120, 23);

        // The null-layout panel reports no preferred size of its own, so the preferred sizes 439
        // by 292 given here are what pack uses for the content area.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 292, Short.MAX_VALUE)
        );

        // Sizes the frame from the group layout above, which overrides the empty bounds set
        // earlier.
        pack();
    }

    /**
     * Stores the chosen file and enables Load; cancelling clears the label and disables Load,
     * while any other dialog result leaves everything unchanged.
     */
    private void exploreButtonActionPerformed(ActionEvent evt) {
        JFileChooser fileChoose = new JFileChooser();
        // This sets the frame's locale, not the chooser's; the chooser was already created.
        setLocale(Locale.ENGLISH);
        int button = fileChoose.showOpenDialog(this);
        String path = "";
        switch (button) {
            case JFileChooser.APPROVE_OPTION:
                try {
                    traceFile = fileChoose.getSelectedFile(); //Save file choose by the user
                    // Long paths are cut to the last 45 characters after an ellipsis: a
                    // 60-character path gives `substring(15)`, so the label shows 48 characters.
                    // The tooltip always keeps the full path.
                    if (traceFile.getAbsolutePath().length() > 50) {
                        path = "..." + traceFile.getAbsolutePath().substring(traceFile.getAbsolutePath().length() - 45);
                        fileSelectedLabel.setText(path);
                    } else {
                        fileSelectedLabel.setText(traceFile.getAbsolutePath());
                    }
                    
                fileSelectedLabel.setToolTipText(traceFile.getAbsolutePath());
                    
                    loadButton.setEnabled(true);
                } catch (NullPointerException npe) {
                    fileSelectedLabel.setText("No file selected!");
                    loadButton.setEnabled(false);
                }
                break;
            case JFileChooser.CANCEL_OPTION:
                fileSelectedLabel.setText("No file selected!");
                loadButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    //Save movements in a mv file
    public void makeMovements(BufferedWriter bw) throws IOException
    {
        int ind = 0;
        int finishedCount;
        int nexte = 0;
        double timet = 0;
        Enumeration<Integer> keys;
        // The counter is restarted so it counts only this call's lines; for 2 nodes over 3 passes
        // it ends at 2 initial lines plus 6 sampled lines, which is 8.
        GLOBAL_COUNTER = 0;
        // mint is the smallest movement time found by readFile, so sampling begins at the first
        // scheduled movement rather than at zero.
        timet = mint;
        // The sorted id list is used only for the reset loop after sampling; the sampling passes
        // walk the Hashtable's own key order.
        List<Integer> list = Collections.list(nodes.keys());
        Collections.sort(list);
        
        // With an empty node table, the first pass counts 0 finished nodes, which equals size 0,
        // so the loop ends after writing nothing.
        do
        {
            finishedCount = 0;
            // A fresh enumeration is needed every pass, because the previous one is exhausted.
            keys = nodes.keys();
            
            while(keys.hasMoreElements())
            {
                nexte = keys.nextElement();
                // Only on the first pass is each node's starting point written before its first
                // sampled point, so each node has one more line than there are passes.
                if(ind == 0)
                {
                    bw.write(nodes.get(nexte).x0 + " " + nodes.get(nexte).y0 + "\n");
                    GLOBAL_COUNTER++;
                }
                // The node advances itself to time `timet` using the interval; its `x`, `y` and
                // `finished` fields are read back right after.
                nodes.get(nexte).updatePosition2(timet, threshold);
                // Each position goes through an exact BigDecimal of the double and is rounded to 3
                // places with half-even, so the written text stays short, for example 12.34567
                // becomes 12.346.
                BigDecimal bd = new BigDecimal(nodes.get(nexte).x).setScale(3, RoundingMode.HALF_EVEN);
                nodes.get(nexte).x = bd.doubleValue();
                bd = new BigDecimal(nodes.get(nexte).y).setScale(3, RoundingMode.HALF_EVEN);
                nodes.get(nexte).y = bd.doubleValue();
                bw.write(nodes.get(nexte).x + " " + nodes.get(nexte).y + "\n");
                GLOBAL_COUNTER++;
                if(nodes.get(nexte).finished)
                    finishedCount++;
            }
            
            ind++;
            timet += threshold;

            System.out.println(timet);
            // The sum is rounded to 3 places after each step to stop floating error from building
            // up: 0.1 plus 0.2 gives 0.30000000000000004, which becomes 0.3.
            BigDecimal bd = new BigDecimal(timet).setScale(3, RoundingMode.HALF_EVEN);
            timet = bd.doubleValue();
        }while(finishedCount != nodes.size());
                
        //Restart the important parameters of the nodes
        for(Integer number : list)
        {
            Node n = nodes.get(number);
            n.x = n.x0;
            n.y = n.y0;
            n.ind = 0;
            n.speed = 0;
            n.finished = false;
            n.angleGlobal = 0;
            n.antTime = 0;
        }
        // maxt becomes the time after the last pass. That is one interval past the final sampled
        // time, rounded to 3 places.
        this.maxt = timet;
    }

    //Function to read the trace file and registers the data
    public boolean readFile() {
        String line = "";
        String token = "";
        // Minimums start at positive infinity and maximums at negative infinity, so the first
        // value read always replaces both; with no movements, the time and speed bounds stay
        // infinite.
        mint = Double.POSITIVE_INFINITY;
        mins = Double.POSITIVE_INFINITY;
        miny = Double.POSITIVE_INFINITY;
        minx = Double.POSITIVE_INFINITY;
        maxt = Double.NEGATIVE_INFINITY;
        maxs = Double.NEGATIVE_INFINITY;
        maxy = Double.NEGATIVE_INFINITY;
        maxx = Double.NEGATIVE_INFINITY;
        // Each read starts empty, so nothing of an earlier rejected file is kept.
        nodes.clear();
        movements.clear();
        sizeMovements = 0;
        try {
            // The scanner is stored before any parsing, so the finally block can close it even if
            // a parse error occurs.
            sc = new Scanner(traceFile);
            while (sc.hasNextLine()) {
                line = sc.nextLine().trim();

                // The line is trimmed first, so an indented `#` comment is also skipped.
                if (line.length() > 0 && line.charAt(0) != '#') { //Ignore an empty line or a comment
                    StringTokenizer strt1 = new StringTokenizer(line);
                    token = strt1.nextToken();
                    // Checking the length first keeps substring from throwing on short tokens such
                    // as `$ns_`, which has only four characters.
                    if (token.length() > 4 && token.substring(0, 5).equals("$node")) {
                        Node nd = new Node(); //Object with important information about a node
                        // Splitting `$node_(3)` on parentheses gives `$node_` and then `3`, the
                        // id.
                        StringTokenizer strt2 = new StringTokenizer(token, "()");
                        strt2.nextToken();
                        nd.idNode = Integer.parseInt(strt2.nextToken());
                        // For `$node_(3) set X_ 10.0`, the tokens `set` and `X_` are skipped so
                        // the fourth token is the coordinate.
                        strt1.nextToken();
                        strt1.nextToken();
                        nd.x = Double.parseDouble(strt1.nextToken());
                        nd.x0 = nd.x;
                        // The next line is taken as the Y line without checking its keyword; its
                        // fourth token is read as y.
                        line = sc.nextLine().trim();
                        strt1 = new StringTokenizer(line);
                        strt1.nextToken();
                        strt1.nextToken();
                        strt1.nextToken();
                        nd.y = Double.parseDouble(strt1.nextToken());
                        nd.y0 = nd.y;
                        // This third line of the block is read and discarded, so a node block must
                        // always be three lines long.
                        line = sc.nextLine().trim();

                        //Compute minx,miny,maxx,maxy
                        if (minx > nd.x) {
                            minx = nd.x;
                        }
                        if (miny > nd.y) {
                            miny = nd.y;
                        }
                        if (maxx < nd.x) {
                            maxx = nd.x;
                        }
                        if (maxy < nd.y) {
                            maxy = nd.y;
                        }

                        // A repeated id replaces the earlier node, while both blocks still widened
                        // the bounds.
                        nodes.put(nd.idNode, nd);

                    } else if (token.equals("$ns_")) {
                        //Data about a movement
                        Movement mov = new Movement();
                        //Skip "at"
                        strt1.nextToken();
                        
                        // For `$ns_ at 1.237 "$node_(3) setdest 100 200 5"`, the time is rounded
                        // half-even to 2 places, which gives 1.24.
                        BigDecimal bb = new BigDecimal(Double.parseDouble(strt1.nextToken())).setScale(2, RoundingMode.HALF_EVEN);
                        mov.time = bb.doubleValue();
                        
                        // The token `"$node_(3)` still starts with the opening quote; splitting on
                        // parentheses gives `"$node_` and then `3`.
                        StringTokenizer strt2 = new StringTokenizer(strt1.nextToken(), "()");
                        strt2.nextToken();
                        mov.idNode = Integer.parseInt(strt2.nextToken());
                        // Skips the `setdest` keyword.
                        strt1.nextToken();
                        mov.x = Double.parseDouble(strt1.nextToken());
                        mov.y = Double.parseDouble(strt1.nextToken());
                        // The closing quote is turned into a space, which parseDouble ignores as
                        // surrounding whitespace, so `5.0"` parses as 5.0.
                        mov.speed = Double.parseDouble(strt1.nextToken().replace('"', ' '));

                        //Compute mins,maxs,mint,maxt,minx,miny,maxx,maxy
                        if (mins > mov.speed) {
                            mins = mov.speed;
                        }
                        if (maxs < mov.speed) {
                            maxs = mov.speed;
                        }
                                                
                        if (mint > mov.time) {
                            mint = mov.time;
                        }
                        if (maxt < mov.time) {
                            maxt = mov.time;
                        }
                        if (minx > mov.x) {
                            minx = mov.x;
                        }
                        if (miny > mov.y) {
                            miny = mov.y;
                        }
                        if (maxx < mov.x) {
                            maxx = mov.x;
                        }
                        if (maxy < mov.y) {
                            maxy = mov.y;
                        }

                        //Register the movement
                        movements.add(mov);
                        ++sizeMovements;

                    } else {
                        // Any other first token rejects the whole file.
                        return false; //Unknown file format
                    }
                }
            }

            //Save movements for each node
            Movement mov = new Movement();
            // Grouping runs after the whole file is read, so movements may appear before their
            // node block in the file; each node's list keeps file order.
            for (int i = 0; i < movements.size(); i++) {
                mov = movements.get(i);
                nodes.get(mov.idNode).movs.add(mov);
            }

            //Make the file that contains the movements
            try {
                    // The path is relative to the working directory, so a tmp directory must exist
                    // there. A write failure is reported and rejects the load.
                    BufferedWriter bw = new BufferedWriter(new FileWriter("tmp/movs.mv"));
                    // makeMovements runs only after every node has its movements, because it
                    // samples them.
                    makeMovements(bw);
                    bw.close();
                }catch(IOException ex)
                {
                    Logger.getLogger(Home.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(null, "Problems writing tmp/movs.mv. Check out the tmp folder.", "Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(null, "Problems reading the input file. Check out the file.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (NumberFormatException | NoSuchElementException | NullPointerException | IndexOutOfBoundsException ex) {
            // A bad number, a node cut short, a movement of a node with no $node_ lines or a node
            // with no setdest line rejects the file like an unknown first token.
            return false;
        } finally {
            // sc is checked for null because it stays null when no file has been opened yet and
            // the Scanner constructor fails.
            if (sc != null) {
                sc.close();
            }
        }

        return true;
    }

    /**
     * Asks for the sampling interval until it is a number from 0.01 to 10.0 inclusive, or until
     * the user cancels. It then shows a Loading notice on one thread and parses the file on
     * another.
     */
    private void loadButtonActionPerformed(ActionEvent evt) {
        String value = "";
        while (value.equals("")) {
            value = JOptionPane.showInputDialog(
                    this, "<html>Time interval (in seconds) to update the position of the nodes.<br>Value must be between 0.01 and 10.0:</html>",
                    "Required", JOptionPane.PLAIN_MESSAGE);
                    if (value == null) { //When the user cancel the load operation
                        
                  return;
            }
            try {
                // Empty or blank input fails to parse and shows the format error; 0.005 parses but
                // fails the range check, and both cases ask again.
                threshold = Double.parseDouble(value.trim());
                if (threshold < 0.01 || threshold > 10.0) {
                    JOptionPane.showMessageDialog(null, "Time interval value must be between 0.01 and 10.0. Try again.", "Error", JOptionPane.ERROR_MESSAGE);
                    value = "";
                }
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(null, "Bad format for time interval. Try again.", "Error", JOptionPane.ERROR_MESSAGE);
                value = "";
            }
        }
        // The notice dialog is modal and blocks its own thread, so it runs apart from the worker;
        // closeNotice later ends it.
        t = new Thread() { //Inform the user to wait until the file is loaded
            public void run() {
                JOptionPane.showMessageDialog(null,
                        "Loading...", "Loading...", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        Thread tt = new Thread() { //Make the validations from the trace file
            public void run() {
                // An empty node table counts as a bad file even when readFile succeeds.
                if (readFile() && !nodes.isEmpty()) {
                    shiftButton.setEnabled(true); //enable button
                    shiftAnalyzeButton.setEnabled(true);
                    analyzeButton.setEnabled(true);
                    startOverButton.setEnabled(true);
                    // Loading stays disabled until Start over, which also clears the shift state.
                    loadButton.setEnabled(false);
                    exploreButton.setEnabled(false);
                    // The analysis window reads the bounds from the shared Controls instance, so
                    // they are copied there only after a successful load.
                    Controls.getInstance().minX = minx;
                    Controls.getInstance().maxX = maxx;
                    Controls.getInstance().minY = miny;
                    Controls.getInstance().maxY = maxy;
                    // The notice is closed before the result dialog, so the two never appear
                    // together.
                    if (t.isAlive()) {
                        closeNotice();//Thread t finished
                    }
                    JOptionPane.showMessageDialog(null, "Finished!", "Finished!", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    if (t.isAlive()) {
                        closeNotice();//Thread t finished
                    }
                    JOptionPane.showMessageDialog(null,
                            "There are something wrong with the input file. Check it out!", "Error", JOptionPane.ERROR_MESSAGE);
                }
                // This final check covers the notice appearing after the earlier checks ran.
                if (t.isAlive()) {
                    closeNotice();//Thread t finished
                }
                this.interrupt();
            }
        };

        t.start();

        //Wait for the thread show the information
        try {
            Thread.sleep(120);
        } catch (InterruptedException ex) {
            Logger.getLogger(Home.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The worker starts only after the notice thread has had a head start.
        tt.start();
    }

    /**
     * Returns the window to its first state, in which only Explore is active; the stored traceFile
     * is left as it is, so Load needs a new Explore choice.
     */
    private void startOverButtonActionPerformed(ActionEvent evt) {
        loadButton.setEnabled(false);
        exploreButton.setEnabled(true);
        shiftButton.setEnabled(false);
        shiftAnalyzeButton.setEnabled(false);
        analyzeButton.setEnabled(false);
        startOverButton.setEnabled(false);
        fileSelectedLabel.setText("No file selected!");
        // readFile resets the bounds and empties the collections itself when it starts; they are
        // emptied here too, so nothing of the old file stays.
        nodes.clear();
        movements.clear();
        sizeMovements = 0;
        // The shared flags are reset so the analysis window does not treat the next file as
        // shifted or already analyzed.
        Controls.getInstance().shifted = false;
        Controls.getInstance().analyzedInvoked = false;
    }

    /**
     * Asks for the X offset, then the Y offset, each repeated until it parses; cancelling either
     * prompt ends the action with nothing changed. Any double, including a negative one, is
     * accepted.
     */
    private void shiftButtonActionPerformed(ActionEvent evt) {
        yoffset = 0;
        xoffset = 0;
        String value = "";
        while (value.equals("")) {
            value = JOptionPane.showInputDialog(
                    this, "Give an offset from origin for X axis for node position:", "Offset", JOptionPane.PLAIN_MESSAGE);
                    if (value == null) {
                return;
            }
            try {
                xoffset = Double.parseDouble(value.trim());
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(null, "Bad format for x-axis. Try again.", "Error", JOptionPane.ERROR_MESSAGE);
                value = "";
            }
        }
        value = "";
        while (value.equals("")) {
            value = JOptionPane.showInputDialog(
                    this, "Give an offset from origin for Y axis for node position:", "Offset", JOptionPane.PLAIN_MESSAGE);
                    if (value == null) {
                return;
            }
            try {
                yoffset = Double.parseDouble(value.trim());
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(null, "Bad format for y-axis. Try again.", "Error", JOptionPane.ERROR_MESSAGE);
                value = "";
            }
        }
        // These three actions are disabled while shifting; on both success and failure only
        // Analyze it is enabled again, so a second shift needs Start over.
        shiftButton.setEnabled(false);
        shiftAnalyzeButton.setEnabled(false);
        analyzeButton.setEnabled(false);
        t = new Thread() {
            public void run() {
                JOptionPane.showMessageDialog(null,
                        "Shifting...", "Shifting... Wait Please.", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        Thread tt = new Thread() {
            public void run() {
                File shiftedTrace = new File("");
                boolean written = false;
                try {
                    // The output name is the text before the first dot, placed in the trace's own
                    // folder: `run.v2.tr` gives `run_shifted.tr`.
                    StringTokenizer strt = new StringTokenizer(traceFile.getName(), ".");
                    shiftedTrace = new File(traceFile.getAbsoluteFile().getParentFile(), strt.nextToken() + "_shifted.tr");
                    FileWriter fw = new FileWriter(shiftedTrace);
                    BufferedWriter bf = new BufferedWriter(fw);
                    int i = 0;
                    Enumeration<Integer> ids = nodes.keys();
                    // Nodes are written in the Hashtable's key order, which is not sorted by id.
                    while (ids.hasMoreElements()) { //all nodes
                        int k = ids.nextElement();
                        Node nod = nodes.get(k);
                        // Since minx and miny were taken over every node and movement, v - min is
                        // never negative, so the lowest point lands exactly on the offset. With
                        // minx -50, x0 30 and xoffset 10, the result is 90. It starts from x0,
                        // because a console replay may have moved x.
                        nod.x = nod.x0 = Math.abs(nod.x0 - minx) + xoffset;
                        nod.y = nod.y0 = Math.abs(nod.y0 - miny) + yoffset;
                        // Each node's movement list is emptied here and refilled below with the
                        // same, now shifted, movement objects.
                        nod.movs.clear();
                        // The lines use the same `$node_` and `$ns_` formats that readFile parses,
                        // so the shifted file can be loaded again.
                        bf.write("$node_(" + nod.idNode + ") set X_ " + nod.x + "\n");
                        bf.write("$node_(" + nod.idNode + ") set Y_ " + nod.y + "\n");
                        bf.write("$node_(" + nod.idNode + ") set Z_ 0.0" + "\n");
                        nodes.put(k, nod);
                    }
                    for (i = 0; i < movements.size(); i++) {
                        Movement mov = movements.get(i);
                        // Movements are shifted in place with the same minimums as the nodes, so
                        // the whole trace keeps its shape.
                        mov.x = Math.abs(mov.x - minx) + xoffset;
                        mov.y = Math.abs(mov.y - miny) + yoffset;
                        nodes.get(mov.idNode).movs.add(mov);
                        bf.write("$ns_ at " + mov.time + " \"$node_(" + mov.idNode + ") "
                                + "setdest " + mov.x + " " + mov.y + " " + mov.speed + "\"" + "\n");
                    }
                    bf.close();
                    written = true;
                    // The shared shift flag and offsets are set only after the file has been
                    // closed without error.
                    Controls.getInstance().shifted = true;
                    Controls.getInstance().offsetX = xoffset;
                    Controls.getInstance().offsetY = yoffset;
                } catch (IOException ex) {
                    Logger.getLogger(Home.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    // The pattern always shows at least one decimal and at most two, so 10 prints
                    // as 10.0 and 3.14159 prints as 3.14.
                    DecimalFormat df = new DecimalFormat("0.0#");
                    if (t.isAlive()) {
                        closeNotice();
                    }
                    if (!written) {
                        // The shifted file could not be written, so the bounds and movements stay
                        // as loaded and only Analyze it comes back.
                        JOptionPane.showMessageDialog(null, "Problems writing " + shiftedTrace.getAbsolutePath()
                                + ". Check out its folder.", "Error", JOptionPane.ERROR_MESSAGE);
                        analyzeButton.setEnabled(true);
                    } else {
                        // maxx and maxy must be computed before minx and miny are overwritten. With
                        // minx -50, maxx 150 and xoffset 10, the bounds become 10 and 210.
                        maxx = maxx - minx + xoffset;
                        maxy = maxy - miny + yoffset;
                        minx = xoffset;
                        miny = yoffset;
                        JOptionPane.showMessageDialog(null,
                                "Shifted trace file name: " + shiftedTrace.getName()
                                + "\nShifted trace file path: " + shiftedTrace.getAbsolutePath()
                                + "\nXmin = " + df.format(minx) + ", "
                                + "Ymin = " + df.format(miny)
                                + "\nXmax = " + df.format(maxx) + ", "
                                + "Ymax = " + df.format(maxy), "Shifting finished!",
                                JOptionPane.INFORMATION_MESSAGE);
                        // Only the flat list is emptied; each node still holds its shifted
                        // movements in `movs`.
                        movements.clear();
                        analyzeButton.setEnabled(true);
                    }
                }
            }
        };
        t.start();
        tt.start();

    }    

    /**
     * Closes the waiting notice that thread t shows. An interrupt ends the notice's wait and
     * JOptionPane then closes it, but one sent while the notice is still being built can be lost,
     * so it is sent again until the thread ends.
     */
    void closeNotice() {
        try {
            while (t.isAlive()) {
                t.interrupt();
                t.join(200);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(Home.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Open the analysis window and close this one
    public void openAnalyzeWindow() {
        // The new window gets this frame, so it can reach the loaded nodes and bounds.
        AnalyzeWindow an = new AnalyzeWindow();
        an.setInstanceInitial(this);
        an.setLocationRelativeTo(null);
        // This frame is hidden and released before the analysis window is shown; Analyze it is
        // enabled again in case this frame is shown later.
        dispose();
        an.setVisible(true);
        analyzeButton.setEnabled(true); //enable button
    }

    //Used by shiftAnalyzeButtonActionPerformed and analyzeButtonActionPerformed
    public void setAnalyzeWindow() {
        t = new Thread() {
            public void run() {
                JOptionPane.showMessageDialog(null,
                        "Loading...", "Loading...", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        Thread tt = new Thread() {
            public void run() {
                openAnalyzeWindow();
                if (t.isAlive()) {
                    closeNotice();//Thread t finished
                }
                this.interrupt();
            }
        };
        t.start();
        //Wait for the thread show the threads information
        try {
            Thread.sleep(120);
        } catch (InterruptedException ex) {
            Logger.getLogger(Home.class.getName()).log(Level.SEVERE, null, ex);
        }
        tt.start();
    }

    /**
     * Works the same way as Shift it, with two differences: nodes are written in ascending id
     * order (ids 10, 2, 7 are written as 2, 7, 10), and a successful write opens the analysis
     * window directly.
     */
    private void shiftAnalyzeButtonActionPerformed(ActionEvent evt) {
        yoffset = 0;
        xoffset = 0;
        String value = "";
        while (value.equals("")) {
            value = JOptionPane.showInputDialog(
                    this,
                    "Give an offset from origin for X axis for node position:", "Offset", JOptionPane.PLAIN_MESSAGE);
            if (value == null) { //In the case that the user chooses cancel
                return;
            }
            try {
                xoffset = Double.parseDouble(value.trim());
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(null, "Bad format for x-axis. Try again.", "Error", JOptionPane.ERROR_MESSAGE);
                value = "";
            }
        }
        value = "";
        while (value.equals("")) {
            value = JOptionPane.showInputDialog(
                    this,
                    "Give an offset from origin for Y axis for node position:", "Offset", JOptionPane.PLAIN_MESSAGE);
            if (value == null) { //In the case that the user chooses cancel
                return;
            }
            try {
                yoffset = Double.parseDouble(value.trim());
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(null, "Bad format for y-axis. Try again.", "Error", JOptionPane.ERROR_MESSAGE);
                value = "";
            }
        }
        shiftButton.setEnabled(false);
        shiftAnalyzeButton.setEnabled(false);
        analyzeButton.setEnabled(false);
        t = new Thread() {
            public void run() {
                JOptionPane.showMessageDialog(null,
                        "Shifting...", "Shifting... Wait Please.", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        Thread tt = new Thread() {
            public void run() {
                File shiftedTrace = new File("");
                boolean written = false;
                try {
                    StringTokenizer strt = new StringTokenizer(traceFile.getName(), ".");
                    shiftedTrace = new File(traceFile.getAbsoluteFile().getParentFile(), strt.nextToken() + "_shifted.tr");
                    FileWriter fw = new FileWriter(shiftedTrace);
                    BufferedWriter bf = new BufferedWriter(fw);
                    // Sorting a copy of the keys gives a stable node order in the output file; the
                    // Hashtable itself is left unchanged.
                    List<Integer> list = Collections.list(nodes.keys());
                    Collections.sort(list);
                    int i = 0;
                    for (Integer number : list) {
                        int k = number;
                        Node nod = nodes.get(k);
                        nod.x = nod.x0 = Math.abs(nod.x0 - minx) + xoffset;
                        nod.y = nod.y0 = Math.abs(nod.y0 - miny) + yoffset;
                        nod.movs.clear();
                        bf.write("$node_(" + nod.idNode + ") set X_ " + nod.x + "\n");
                        bf.write("$node_(" + nod.idNode + ") set Y_ " + nod.y + "\n");
                        bf.write("$node_(" + nod.idNode + ") set Z_ 0.0" + "\n");
                        nodes.put(k, nod);
                    }
                    for (i = 0; i < movements.size(); i++) {
                        Movement mov = movements.get(i);
                        mov.x = Math.abs(mov.x - minx) + xoffset;
                        mov.y = Math.abs(mov.y - miny) + yoffset;
                        nodes.get(mov.idNode).movs.add(mov);
                        bf.write("$ns_ at " + mov.time + " \"$node_(" + mov.idNode + ") "
                                + "setdest " + mov.x + " " + mov.y + " " + mov.speed + "\"" + "\n");
                    }
                    bf.close();
                    written = true;
                    Controls.getInstance().shifted = true;
                    Controls.getInstance().offsetX = xoffset;
                    Controls.getInstance().offsetY = yoffset;
                } catch (IOException ex) {
                    Logger.getLogger(Home.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    DecimalFormat df = new DecimalFormat("0.0#");
                    if (t.isAlive()) {
                        closeNotice();
                    }
                    if (!written) {
                        // The shifted file could not be written, so the bounds and movements stay
                        // as loaded and only Analyze it comes back.
                        JOptionPane.showMessageDialog(null, "Problems writing " + shiftedTrace.getAbsolutePath()
                                + ". Check out its folder.", "Error", JOptionPane.ERROR_MESSAGE);
                        analyzeButton.setEnabled(true);
                    } else {
                        // maxx and maxy must use the old minx and miny, so these two lines must
                        // stay before the minimums are replaced.
                        maxx = maxx - minx + xoffset;
                        maxy = maxy - miny + yoffset;
                        minx = xoffset;
                        miny = yoffset;
                        JOptionPane.showMessageDialog(null,
                                "Shifted trace file name: " + shiftedTrace.getName()
                                + "\nShifted trace file path: " + shiftedTrace.getAbsolutePath()
                                + "\nXmin = " + df.format(minx) + ", "
                                + "Ymin = " + df.format(miny)
                                + "\nXmax = " + df.format(maxx) + ", "
                                + "Ymax = " + df.format(maxy), "Shifting finished!",
                                JOptionPane.INFORMATION_MESSAGE);
                        movements.clear();
                        // The analysis window opens from this worker thread, after the summary
                        // dialog has been closed.
                        setAnalyzeWindow();
                    }
                }
            }
        };
        t.start();
        tt.start();
    }

    private void supportlabelMouseEntered(java.awt.event.MouseEvent evt) {
        supportlabel.setForeground(Color.BLUE);
        supportlabel.setText("<html><u>Support</u></html>");
    }

    private void supportlabelMouseExited(java.awt.event.MouseEvent evt) {
        supportlabel.setForeground(Color.BLACK);
        supportlabel.setText("Support");
    }

    private void supportlabelMouseClicked(java.awt.event.MouseEvent evt) {
        // Without desktop support for browsing, the user only gets a warning.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                try {
                    // The address comes from Controls; if it is malformed, the error is only
                    // logged and no dialog is shown.
                    Desktop.getDesktop().browse(
                            new URI(Controls.getInstance().getURLSupport())
                    );
                } catch (URISyntaxException ex) {
                    Logger.getLogger(Home.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null,
                        "It cannot do that task right now. Please, Try again later.", "Warning", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null
                    , "Operation not supported.", "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void aboutlabelMouseEntered(java.awt.event.MouseEvent evt) {
        aboutlabel.setForeground(Color.BLUE);
        aboutlabel.setText("<html><u>About</u></html>");
    }

    private void aboutlabelMouseExited(java.awt.event.MouseEvent evt) {
        aboutlabel.setForeground(Color.BLACK);
        aboutlabel.setText("About");
    }

    /**
     * Shows the version read from Controls together with credit lines, using the small logo as the
     * dialog icon.
     */
    private void aboutlabelMouseClicked(java.awt.event.MouseEvent evt) {
        ImageIcon img = new ImageIcon(getClass().getResource("/img/logo_ns2_small.png"));//pathImage
        JOptionPane.showMessageDialog(this,
                new StringBuilder().append("<html><strong>ns-2 Trace Toolkit Project - version ").append(Controls.getInstance().getVersion()).append("</strong><br><br>").
                append("<strong>Autor:</strong> Alex Sample<br>").
                append("<strong>Contact:</strong> alex.sample@mail.example<br>").
                append("<strong>Contributors:</strong> Jordan Example - jordan@mail.example and<br>").
                append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").
                append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Robin Placeholder - robin@mail.example").
                append("<br><br>").append("<html>").toString(), "About", JOptionPane.INFORMATION_MESSAGE, img);
    }

    /**
     * Opens the analysis window with whatever coordinates are current, shifted or not.
     */
    private void analyzeButtonActionPerformed(ActionEvent evt) {
        setAnalyzeWindow();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* If Nimbus is not available, stay with the default look and feel. */
        Controls.getInstance().isLinux = System.getProperty("os.name").toLowerCase().contains("linux");
        System.out.println("Holis Demo dame totona");
        try {
            System.out.println("Holis Demo dame totona");
            // Installed look-and-feels are searched by name, and the first one named Nimbus is
            // applied; if none matches, the default stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                System.out.println("Holis " + info.getName());
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Home.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Home.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Home.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Home.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The frame is created on the event dispatch thread, after the look-and-feel has been
        // chosen.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Home().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    private javax.swing.JLabel aboutlabel;
    private javax.swing.JButton analyzeButton;
    private javax.swing.JLabel chooseLabel;
    private javax.swing.JButton shiftAnalyzeButton;
    private javax.swing.JButton shiftButton;
    private javax.swing.JButton exploreButton;
    private javax.swing.JLabel fileSelectedLabel;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton loadButton;
    private javax.swing.JButton startOverButton;
    private javax.swing.JLabel supportlabel;
    private javax.swing.JLabel titleAppHome;
    // End of variables declaration  
}
