/*
 * Builds the Swing settings panel and holds the state the rest of the program reads from it. That
 * state covers the chosen aircraft, which cockpit displays each of up to three tablets may show,
 * their rotation, the long-touch options and the grab method. The constructor first loads display
 * positions from config.txt into Main's static fields, then lays out the controls and wires their
 * listeners to Main. Getters expose control state to Main, and posliKtorePristrojeMajuMatKlienti
 * sends a tablet its allowed display codes over Main.client. Positions chosen in MonitorGUI come
 * back through ulozParametreMonitorovAjPristrojov, which writes config.txt and a DCS World monitor
 * profile.
 */
package sk.mironex.ainstruments;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

// Hlavne okno aplikacie
public class HlavnyForm {

    /**
     * Shared by all instances and read by totoJeHornet and totoJeHarrier; it holds a code from
     * KODY_LIETADIEL, not a display name.
     */
    static String vybraneLietadlo = "A10";
    /**
     * Parallel to NAZVY_LIETADIEL by index: the combo's selected index picks the code, so index 1,
     * shown as F/A-18C, gives F18.
     */
    private static final String[] KODY_LIETADIEL = {"A10", "F18", "HAR"};
    private static final String[] NAZVY_LIETADIEL = {"A-10C", "F/A-18C", "AV-8B"};
    private static final String[] NAZVY_PRISTROJOV = {"Left MFCD", "Right MFCD", "Bottom AMPCD", "CDU / UFC"};
    private static final int[] ROTACIE = {0, 90, 180, 270};

    JPanel hlavnyPanel = new JPanel(new BorderLayout());
    boolean FX = false; //ukladanie vola MonitorGUI, chyba ide do FXchyba
    /**
     * Holds the text of the last failed save while FX is set; it stays empty until such a failure.
     */
    String FXchyba = "";

    final JTextArea textHlavneOkno = new JTextArea();
    final JTextArea textZoznamTabletov = new JTextArea(4, 20);
    final JComboBox<String> comboLietadlo = new JComboBox<>(NAZVY_LIETADIEL);
    final JCheckBox[][] pristrojeTabletov = new JCheckBox[3][4]; //[tablet][left, right, bottom, CDU]
    final JToggleButton[][] rotacneButtony = new JToggleButton[3][4]; //[tablet][0, 90, 180, 270]
    final JCheckBox checkWaypointMode = new JCheckBox("Long touch in waypoint mode");
    final JComboBox<String> comboMFD = new JComboBox<>(new String[]{"MFD 1 (left)", "MFD 2 (right)", "MFD 3 (AMPCD)"});
    final JRadioButton radioRobot = new JRadioButton("Robot", true);
    final JRadioButton radioJNA = new JRadioButton("JNA");
    final JCheckBox checkManualneIP = new JCheckBox("Manual IP");
    final JTextField[] textIP = {new JTextField(12), new JTextField(12), new JTextField(12)};
    /**
     * Tablet count for manual IPs, from 1 to 3 in steps of 1; it also bounds how many textIP
     * fields nastavManualneIP reads.
     */
    final JSpinner spinnerPocetKlientov = new JSpinner(new SpinnerNumberModel(1, 1, 3, 1));
    final JButton buttonNastavIP = new JButton("Set IP");
    final JButton buttonMonitorSetup = new JButton("Monitor setup");

    public HlavnyForm(boolean monitorSetupPovoleny) throws IOException {
        // Runs before any control is built, so the display positions in Main are set first; a
        // missing config.txt leaves Main's values untouched.
        nacitajConfig();

        JPanel nastavenia = new JPanel(new GridLayout(0, 1));
        JPanel lietadlo = new JPanel();
        lietadlo.add(new JLabel("Aircraft:"));
        lietadlo.add(comboLietadlo);
        comboLietadlo.addActionListener(e -> {
            // The static is written before Main.zmenLietadlo runs, so the new code is already in
            // place during that call.
            vybraneLietadlo = KODY_LIETADIEL[comboLietadlo.getSelectedIndex()];
            Main.zmenLietadlo(vybraneLietadlo);
        });
        nastavenia.add(lietadlo);

        for (int t = 0; t < 3; t++) {
            final int tablet = t;
            JPanel panelTabletu = new JPanel();
            panelTabletu.setBorder(BorderFactory.createTitledBorder("T" + (t + 1)));
            for (int p = 0; p < 4; p++) {
                pristrojeTabletov[t][p] = new JCheckBox(NAZVY_PRISTROJOV[p], true);
                // Only tablet 1 starts enabled; nastav2klientov and nastav3klientov enable the
                // rows of tablets 2 and 3.
                pristrojeTabletov[t][p].setEnabled(t == 0);
                pristrojeTabletov[t][p].addActionListener(e -> {
                    // A change is sent only for tablets below Main.pocetKlientov, so rows of
                    // tablets beyond the current count send nothing.
                    if (tablet < Main.pocetKlientov) {
                        try {
                            posliKtorePristrojeMajuMatKlienti(9, tablet);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                panelTabletu.add(pristrojeTabletov[t][p]);
            }
            // One group per tablet keeps exactly one rotation selected. 0° starts selected, and
            // every button stays disabled until a povolRotationButtonyT method enables that
            // tablet's row.
            ButtonGroup skupina = new ButtonGroup();
            for (int r = 0; r < 4; r++) {
                final int rotacia = ROTACIE[r];
                rotacneButtony[t][r] = new JToggleButton(rotacia + "°", r == 0);
                rotacneButtony[t][r].setEnabled(false);
                rotacneButtony[t][r].addActionListener(e -> nastavRotaciu(tablet, rotacia));
                skupina.add(rotacneButtony[t][r]);
                panelTabletu.add(rotacneButtony[t][r]);
            }
            nastavenia.add(panelTabletu);
        }

        JPanel longTouch = new JPanel();
        longTouch.setBorder(BorderFactory.createTitledBorder("Long touch (map)"));
        longTouch.add(checkWaypointMode);
        longTouch.add(comboMFD);
        nastavenia.add(longTouch);

        JPanel grabovanie = new JPanel();
        grabovanie.setBorder(BorderFactory.createTitledBorder("Grab method"));
        ButtonGroup metody = new ButtonGroup();
        metody.add(radioRobot);
        metody.add(radioJNA);
        // Method 1 is chosen by the Robot button and method 2 by the JNA button.
        radioRobot.addActionListener(e -> Main.zmenGrabovaciuMetodu(1));
        radioJNA.addActionListener(e -> Main.zmenGrabovaciuMetodu(2));
        grabovanie.add(radioRobot);
        grabovanie.add(radioJNA);
        nastavenia.add(grabovanie);

        JPanel ip = new JPanel();
        ip.setBorder(BorderFactory.createTitledBorder("Tablets"));
        ip.add(checkManualneIP);
        for (JTextField text : textIP) {
            text.setEnabled(false);
            ip.add(text);
        }
        ip.add(new JLabel("Tablets:"));
        ip.add(spinnerPocetKlientov);
        ip.add(buttonNastavIP);
        buttonNastavIP.setEnabled(false);
        checkManualneIP.addActionListener(e -> {
            // Main is told only when manual mode is turned on; the fields, spinner and Set IP
            // button follow the box both ways.
            if (checkManualneIP.isSelected()) {
                Main.prepniNaManaulneIP();
            }
            for (JTextField text : textIP) {
                text.setEnabled(checkManualneIP.isSelected());
            }
            spinnerPocetKlientov.setEnabled(checkManualneIP.isSelected());
            buttonNastavIP.setEnabled(checkManualneIP.isSelected());
        });
        buttonNastavIP.addActionListener(e -> nastavManualneIP());
        nastavenia.add(ip);

        buttonMonitorSetup.setEnabled(monitorSetupPovoleny);
        // MonitorGUI.main runs on a new thread of its own, not on the Swing event thread, and
        // receives this form.
        buttonMonitorSetup.addActionListener(e -> new Thread(() -> MonitorGUI.main(this)).start());
        nastavenia.add(buttonMonitorSetup);

        textHlavneOkno.setEditable(false);
        textZoznamTabletov.setEditable(false);
        JPanel tablety = new JPanel(new BorderLayout());
        tablety.add(new JLabel("Connected tablets:"), BorderLayout.NORTH);
        tablety.add(textZoznamTabletov, BorderLayout.CENTER);
        hlavnyPanel.add(nastavenia, BorderLayout.EAST);
        hlavnyPanel.add(new JScrollPane(textHlavneOkno), BorderLayout.CENTER);
        hlavnyPanel.add(tablety, BorderLayout.SOUTH);
    }

    // pozicie pristrojov z Monitor setup (config.txt)
    private void nacitajConfig() throws IOException {
        File config = new File("config.txt");
        if (!config.exists()) {
            return;
        }
        // Reads one integer per line, trimming each and skipping blank ones. A non-number throws
        // NumberFormatException, and fewer than 18 values throw ArrayIndexOutOfBoundsException.
        // Values 0 to 2 are not read here.
        int[] s = Files.readAllLines(config.toPath()).stream().map(String::trim).filter(r -> !r.isEmpty()).mapToInt(Integer::parseInt).toArray();
        // Values by index: 3 and 4 give the playscreen size. Then come x, y and one size for each
        // square display: 5-7 left MFCD, 8-10 right MFCD, 11-13 bottom AMPCD. CDU x, y, width and
        // height follow at 14-17. With 1400, 40, 250 at 5-7, the left MFCD is a 250x250 area at
        // (1400, 40).
        Main.playscreenW = s[3];
        Main.playscreenH = s[4];
        Main.leftMFCDx = s[5];
        Main.leftMFCDy = s[6];
        Main.leftMFCDw = s[7];
        Main.leftMFCDh = s[7];
        Main.rightMFCDx = s[8];
        Main.rightMFCDy = s[9];
        Main.rightMFCDw = s[10];
        Main.rightMFCDh = s[10];
        Main.bottomAMPCDx = s[11];
        Main.bottomAMPCDy = s[12];
        Main.bottomAMPCDw = s[13];
        Main.bottomAMPCDh = s[13];
        Main.cduX = s[14];
        Main.cduY = s[15];
        Main.cduW = s[16];
        Main.cduH = s[17];
    }

    public void posliTextDoHlavnehoOkna(String text) {
        textHlavneOkno.append(text);
    }

    public void posliTextDoZoznamuTabletov(String text) {
        textZoznamTabletov.append(text);
    }

    public boolean totoJeHornet() {
        return vybraneLietadlo.equals("F18");
    }

    public boolean totoJeHarrier() {
        return vybraneLietadlo.equals("HAR");
    }

    public boolean klient1maMatleftMFCD() {
        return pristrojeTabletov[0][0].isSelected();
    }

    public boolean klient1maMatRightMFCD() {
        return pristrojeTabletov[0][1].isSelected();
    }

    public boolean klient1maMatBottomMFCD() {
        return pristrojeTabletov[0][2].isSelected();
    }

    public boolean klient1maMatCDU() {
        return pristrojeTabletov[0][3].isSelected();
    }

    public boolean klient2maMatleftMFCD() {
        return pristrojeTabletov[1][0].isSelected();
    }

    public boolean klient2maMatRightMFCD() {
        return pristrojeTabletov[1][1].isSelected();
    }

    public boolean klient2maMatBottomMFCD() {
        return pristrojeTabletov[1][2].isSelected();
    }

    public boolean klient2maMatCDU() {
        return pristrojeTabletov[1][3].isSelected();
    }

    public boolean klient3maMatleftMFCD() {
        return pristrojeTabletov[2][0].isSelected();
    }

    public boolean klient3maMatRightMFCD() {
        return pristrojeTabletov[2][1].isSelected();
    }

    public boolean klient3maMatBottomMFCD() {
        return pristrojeTabletov[2][2].isSelected();
    }

    public boolean klient3maMatCDU() {
        return pristrojeTabletov[2][3].isSelected();
    }

    public void nastav2klientov() {
        povol(pristrojeTabletov[1], true);
    }

    public void nastav3klientov() {
        povol(pristrojeTabletov[2], true);
    }

    // kody obrazoviek 246 (left MFCD) az 249 (CDU), ktore tablet smie pouzit
    public void posliKtorePristrojeMajuMatKlienti(int kod, int cisloTabletu) throws IOException {
        // Builds KODY followed by the codes of the checked boxes in order and sends it to that
        // tablet's address in Main.ipKlienta. Left MFCD and CDU checked give KODY246249; with none
        // checked only KODY is sent. cisloTabletu is 0-based.
        StringBuilder kody = new StringBuilder("KODY");
        for (int p = 0; p < 4; p++) {
            if (pristrojeTabletov[cisloTabletu][p].isSelected()) {
                kody.append(246 + p);
            }
        }
        Main.client.posliPaket(Main.ipKlienta[cisloTabletu], kody.toString().getBytes());
    }

    private void nastavRotaciu(int tablet, int rotacia) {
        // Tablet indexes 0 and 1 map to T1 and T2; any other value sets T3.
        if (tablet == 0) {
            Main.rotationT1 = rotacia;
        } else if (tablet == 1) {
            Main.rotationT2 = rotacia;
        } else {
            Main.rotationT3 = rotacia;
        }
    }

    public void vsetkyRotationButtonyNaFalse() {
        for (JToggleButton[] buttony : rotacneButtony) {
            povol(buttony, false);
        }
    }

    public void povolRotationButtonyT1() {
        povol(rotacneButtony[0], true);
    }

    public void povolRotationButtonyT2() {
        povol(rotacneButtony[1], true);
    }

    public void povolRotationButtonyT3() {
        povol(rotacneButtony[2], true);
    }

    // pravy obraz dual MFCD ide bez rotacie
    public void nastavButtonyPoDualMFCDrestarte() {
        // The rotation is reset both in Main and on the button, so the two agree at 0°; T1's
        // rotation buttons are then disabled.
        Main.rotationT1 = 0;
        rotacneButtony[0][0].setSelected(true);
        povol(rotacneButtony[0], false);
    }

    /**
     * Enables or disables every button in the array; used for both the checkbox rows and the
     * rotation rows.
     */
    private static void povol(AbstractButton[] buttony, boolean povolene) {
        for (AbstractButton button : buttony) {
            button.setEnabled(povolene);
        }
    }

    public boolean longTouchWaypointMode() {
        return checkWaypointMode.isSelected();
    }

    public int longTouchKtoryMFDPouzijeme() {
        // Returns a 1-based MFD number: the first entry, MFD 1 (left), gives 1.
        return comboMFD.getSelectedIndex() + 1;
    }

    public int dajSirkuCDU() {
        return Main.cduW;
    }

    public int dajVyskuCDU() {
        return Main.cduH;
    }

    public void zakazRucneNastavovaniePoctuKlientov() {
        spinnerPocetKlientov.setEnabled(false);
    }

    public void enableMonitorSetupButton(boolean povoleny) {
        buttonMonitorSetup.setEnabled(povoleny);
    }

    private void nastavManualneIP() {
        // The spinner model holds 1 to 3, so pocet indexes only existing textIP fields and tablet
        // slots.
        int pocet = (Integer) spinnerPocetKlientov.getValue();
        try {
            for (int i = 0; i < pocet; i++) {
                Main.ipKlienta[i] = textIP[i].getText().trim();
            }
            if (pocet > 1) {
                // Tablet 2 captures the right MFCD and tablet 3 the bottom AMPCD, each with both
                // grab methods, so either method can be chosen later.
                Main.obrazRobot2 = new GenerujObraz(Main.rightMFCDx, Main.rightMFCDy, Main.rightMFCDw, Main.rightMFCDh, Main.rightMFCDx, Main.rightMFCDy, Main.rightMFCDw, Main.rightMFCDh);
                Main.obrazJNA2 = new GenerujObrazJNA(Main.rightMFCDx, Main.rightMFCDy, Main.rightMFCDw, Main.rightMFCDh);
                nastav2klientov();
            }
            if (pocet > 2) {
                Main.obrazRobot3 = new GenerujObraz(Main.bottomAMPCDx, Main.bottomAMPCDy, Main.bottomAMPCDw, Main.bottomAMPCDh, Main.rightMFCDx, Main.rightMFCDy, Main.rightMFCDw, Main.rightMFCDh);
                Main.obrazJNA3 = new GenerujObrazJNA(Main.bottomAMPCDx, Main.bottomAMPCDy, Main.bottomAMPCDw, Main.bottomAMPCDh);
                nastav3klientov();
            }
            // The count is raised last, so the checkbox listeners start sending to the new tablets
            // only after their addresses and capture objects exist. Any exception before this
            // point leaves the old count.
            Main.pocetKlientov = pocet;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ulozi pozicie z MonitorGUI do config.txt a monitor profil "aInstruments" do DCS World
    public void ulozParametreMonitorovAjPristrojov(int[] suradnice) {
        try {
            List<String> riadky = new ArrayList<>();
            for (int s : suradnice) {
                riadky.add(String.valueOf(s));
            }
            // config.txt is written first, so positions are kept even when the DCS folders are
            // unknown and the later steps fail.
            Files.write(Paths.get("config.txt"), riadky);
            // Main marks an unknown folder with the string NULL; throwing here sends that case to
            // the same error report as a failed write.
            if (Main.DCSworldPath.equals("NULL")) {
                throw new IOException("DCS World folder not found");
            }
            Files.writeString(Paths.get(Main.DCSworldPath, "Config", "MonitorSetup", "aInstruments.lua"), monitorProfil(suradnice));
            // When value 0 is 1, options.lua is also pointed at the aInstruments profile and given
            // the resolution from values 18 and 19, so suradnice then needs at least 20 entries.
            if (suradnice[0] == 1) {
                if (Main.DCSuserProfilePath.equals("NULL")) {
                    throw new IOException("DCS World Saved Games folder not found");
                }
                Path options = Paths.get(Main.DCSuserProfilePath, "Config", "options.lua");
                String text = Files.readString(options);
                // Each replaceFirst changes only the first match, and a key that is missing leaves
                // the text unchanged for that key.
                text = text.replaceFirst("\\[\"multiMonitorSetup\"\\]\\s*=\\s*\"[^\"]*\"", "[\"multiMonitorSetup\"] = \"aInstruments\"");
                text = text.replaceFirst("\\[\"width\"\\]\\s*=\\s*\\d+", "[\"width\"] = " + suradnice[18]);
                text = text.replaceFirst("\\[\"height\"\\]\\s*=\\s*\\d+", "[\"height\"] = " + suradnice[19]);
                Files.writeString(options, text);
            }
        } catch (IOException e) {
            e.printStackTrace();
            String chyba = "DCS World monitor config not written: " + e;
            // When MonitorGUI drives the save, FX is set and the message is left in FXchyba
            // instead of being shown in a Swing dialog.
            if (FX) {
                FXchyba = chyba;
            } else {
                JOptionPane.showMessageDialog(hlavnyPanel, chyba);
            }
        }
    }

    private static String monitorProfil(int[] s) {
        StringBuilder lua = new StringBuilder();
        // Writes the profile as Lua: a Center viewport at 0,0 with the playscreen size from values
        // 3 and 4, then one block for each display in use.
        lua.append("_ = function(p) return p; end;\nname = _('aInstruments');\nDescription = 'aInstruments: playscreen and cockpit displays';\n");
        lua.append("Viewports =\n{\n     Center =\n     {\n          x = 0;\n          y = 0;\n");
        lua.append("          width = ").append(s[3]).append(";\n          height = ").append(s[4]).append(";\n");
        // The aspect is left as a Lua division, e.g. 1320 / 1080, for DCS to evaluate.
        lua.append("          viewDx = 0;\n          viewDy = 0;\n          aspect = ").append(s[3]).append(" / ").append(s[4]).append(";\n     }\n}\n");
        // The three MFCDs are square, so their one size value is passed as both width and height,
        // as in nacitajConfig.
        viewport(lua, "LEFT_MFCD", s[5], s[6], s[7], s[7]);
        viewport(lua, "RIGHT_MFCD", s[8], s[9], s[10], s[10]);
        viewport(lua, "CENTER_MFCD", s[11], s[12], s[13], s[13]);
        viewport(lua, "CDU", s[14], s[15], s[16], s[17]);
        lua.append("UIMainView = Viewports.Center\nGU_MAIN_VIEWPORT = Viewports.Center\n");
        return lua.toString();
    }

    // pristroj s velkostou 0 je "Don't use"
    private static void viewport(StringBuilder lua, String nazov, int x, int y, int w, int h) {
        // A display is written only when both its width and height are above zero.
        if (w > 0 && h > 0) {
            lua.append(nazov).append(" =\n{\n     x = ").append(x).append(";\n     y = ").append(y)
                    .append(";\n     width = ").append(w).append(";\n     height = ").append(h).append(";\n}\n");
        }
    }
}
