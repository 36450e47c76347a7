/*
 * Builds and shows a modal About box for the parent Frame. The constructor calls populate to lay
 * out a logo and text labels in one GridBagLayout, then calls show, which centres the dialog on
 * its parent and, because the dialog is modal, blocks until it closes. The text in rows 10 to 13
 * and 18 depends on whether the registration info is marked registered. The Close button and the
 * window's close box take the same path: hide, dispose, then raise the parent Frame.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * About box showing product, vendor and registration details.
 */
class AboutDialog extends Dialog
   implements ActionListener, WindowListener {

   /**
    * The padding spaces widen the Close button, since the button sizes itself to its label.
    */
   protected String m_buttonLabel = "     Close     ";

   public AboutDialog(Frame frame, Image logo, PPCRegInfo i_argRegInfo) {

      // The true argument makes the dialog modal, so the show call below blocks the caller until
      // the dialog is closed.
      super(frame, "About PaperPhotoCube", true);
      populate(logo, i_argRegInfo);
      show();
      }

   protected void populate(Image logo, PPCRegInfo i_regInfo) {

      addWindowListener(this);

      // One GridBagConstraints object is reused for every component. Each field keeps its last
      // value until it is reassigned, and setConstraints stores a copy, so changing gbc later does
      // not move components that were already added.
      GridBagLayout gbl = new GridBagLayout();
      setLayout(gbl);
      GridBagConstraints gbc = new GridBagConstraints();
		ImageViewCanvas canvas = new ImageViewCanvas(logo, true);
		canvas.setDrawBorder(false);
      // The logo sits in column 0 and spans rows 0 and 1, beside the name and version labels in
      // column 1.
      gbc.gridx = 0;
      gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 40, 0, 20);
      gbl.setConstraints(canvas, gbc);
      add(canvas);

      final Label appName = new Label("PaperPhotoCube(TM)");
      gbc.gridx = 1;
      gbc.gridy = 0;
      // The -5 internal padding makes label rows shorter. It stays in force for every label until
      // it is reset to 0 for the button.
      gbc.ipady = -5;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 0, 0, 0);
      gbl.setConstraints(appName, gbc);
      add(appName);

      final Label version = new Label("Version 1.1");
      gbc.gridy = 1;
      gbl.setConstraints(version, gbc);
      add(version);

		final Label lineFeed1 = new Label("");
      // From row 2 on, components start at column 0 and span all columns (REMAINDER), so the text
      // runs under both the logo and the name.
      gbc.gridx = 0;
      gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.CENTER;
      gbl.setConstraints(lineFeed1, gbc);
      add(lineFeed1);

		final Label copyright = new Label("Copyright 1998 by Acme Widgets Co.(TM)");
      gbc.gridy = 3;
      gbl.setConstraints(copyright, gbc);
      add(copyright);
		final Label ttiAddressStreet = new Label("100 Example Street, Suite 1");
      gbc.gridy = 4;
      gbl.setConstraints(ttiAddressStreet, gbc);
      add(ttiAddressStreet);
		final Label ttiAddressCity = new Label("Springfield, ZZ 00000");
      gbc.gridy = 5;
      gbl.setConstraints(ttiAddressCity, gbc);
      add(ttiAddressCity);
		final Label allRightsReserved = new Label("All rights reserved.");
      gbc.gridy = 6;
      gbl.setConstraints(allRightsReserved, gbc);
      add(allRightsReserved);
		final Label lineFeed2 = new Label(" ");
      gbc.gridy = 7;
      gbl.setConstraints(lineFeed2, gbc);
      add(lineFeed2);

		final Label trademark = new Label("PaperPhotoCube is a trademark of Acme Widgets Co.");
      gbc.gridy = 8;
      gbl.setConstraints(trademark, gbc);
      add(trademark);

		final Label lineFeed3 = new Label(" ");
      gbc.gridy = 9;
      gbl.setConstraints(lineFeed3, gbc);
      add(lineFeed3);

      Label line1;
      Label line2;
      if (i_regInfo.registered) {
         line1 = new Label("To download the latest evaluation version, or upgrade, visit out Web site at:");
		   gbc.gridy = 10;
         gbl.setConstraints(line1, gbc);
         add(line1);
         line2 = new Label("http://www.vendor.example");
         line2.setForeground(Color.red);
         line2.setFont(new Font("Helvetica", Font.BOLD, 12));
		   gbc.gridy = 11;
         gbl.setConstraints(line2, gbc);
         add(line2);

			line1 = new Label("For technical support, please visit our Web site at:");
		   gbc.gridy = 12;
         gbl.setConstraints(line1, gbc);
         add(line1);
			line2 = new Label("http://www.vendor.example/products/paperphotocube/support");
         line2.setForeground(Color.red);
         line2.setFont(new Font("Helvetica", Font.BOLD, 12));
		   gbc.gridy = 13;
         gbl.setConstraints(line2, gbc);
         add(line2);
      } else {
			line1 = new Label("To register, or download the latest evaluation release,");
		   gbc.gridy = 10;
         gbl.setConstraints(line1, gbc);
         add(line1);
			line2 = new Label("visit our Web site at http://www.vendor.example.");
		   gbc.gridy = 11;
         gbl.setConstraints(line2, gbc);
         add(line2);
      }
		final Label lineFeed4 = new Label(" ");
      gbc.gridy = 14;
      gbl.setConstraints(lineFeed4, gbc);
      add(lineFeed4);

		final Label imgDLLSource = new Label("Some imaging support from Smaller Animals Software's ImgDLL.");
      gbc.gridy = 15;
      gbl.setConstraints(imgDLLSource, gbc);
      add(imgDLLSource);
		final Label imgDLLSourceWeb = new Label("http://www.smalleranimals.com");
      gbc.gridy = 16;
      gbl.setConstraints(imgDLLSourceWeb, gbc);
      add(imgDLLSourceWeb);
		final Label lineFeed5 = new Label(" ");
		gbc.gridy = 17;
      gbl.setConstraints(lineFeed5, gbc);
      add(lineFeed5);

		final Label licensedTo;
		if (i_regInfo.registered) {
			licensedTo = new Label("This product is registered to:");
		} else {
			licensedTo = new Label("Unregistered Lite Version");
		}
      gbc.gridy = 18;
      gbl.setConstraints(licensedTo, gbc);
      add(licensedTo);
		final Label licensedToUser = new Label(i_regInfo.username);
      gbc.gridy = 19;
      gbl.setConstraints(licensedToUser, gbc);
      add(licensedToUser);

      final Button button = new Button(m_buttonLabel);
      button.addActionListener(this);
      gbc.gridx = 0;
      // Row 20 is never used, so the button sits right under the user name, pushed down only by
      // its 15-pixel top inset.
      gbc.gridy = 21;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.ipady = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(15, 0, 0, 0);
      gbl.setConstraints(button, gbc);
      add(button);

      // pack sizes the dialog to its preferred layout before show reads getSize for centring.
      pack();
   }

   public void actionPerformed(ActionEvent event) {
      // We know the only button that sends action events
      setVisible(false);
      dispose();
      ((Frame) this.getParent()).toFront();
}

   public void setVisible(boolean flag) {
      if (flag) {
         // Center it on the parent
         Dimension screenSize = getToolkit().getScreenSize();
         Rectangle bounds = getParent().getBounds();
         Dimension mySize = getSize();
         // Centres the dialog on the parent, then clamps it to the screen. Example: parent x=900,
         // width=800, dialog width=400, screen width=1024 gives x=900+400-200=1100, then min(1100,
         // 624)=624, then max(624, 0)=624.
         int x = bounds.x + bounds.width / 2 - mySize.width / 2;
         int y = bounds.y + bounds.height / 2 - mySize.height / 2;
         x = Math.min(x, screenSize.width - mySize.width);
         y = Math.min(y, screenSize.height - mySize.height);
         setBounds(Math.max(x, 0), Math.max(y, 0),
            mySize.width, mySize.height);
      }

      super.setVisible(flag);
   }

   /**
    * The constructor calls this directly, so centring happens here as well as in setVisible(true).
    */
   public void show() {
      // Center it on the parent
      Dimension screenSize = getToolkit().getScreenSize();
      Rectangle bounds = getParent().getBounds();
      Dimension mySize = getSize();
      int x = bounds.x + bounds.width / 2 - mySize.width / 2;
      int y = bounds.y + bounds.height / 2 - mySize.height / 2;
      x = Math.min(x, screenSize.width - mySize.width);
      y = Math.min(y, screenSize.height - mySize.height);
      setBounds(Math.max(x, 0), Math.max(y, 0),
         mySize.width, mySize.height);

      super.show();
   }

   public Insets getInsets() {
      Insets insets = super.getInsets();

      // Adds a 10-pixel margin on every side, inside the frame's own insets.
      return new Insets(insets.top + 10, insets.left + 10,
                        insets.bottom + 10, insets.right + 10);
     }
   
   // WindowListener implementation
   public void windowOpened(WindowEvent e) {}
   
   /**
    * Without this handler the window's close box would not close the dialog. The cast to Frame
    * holds because the constructor only accepts a Frame parent.
    */
   public void windowClosing(WindowEvent e) {
      setVisible(false);
      dispose();
      ((Frame) this.getParent()).toFront();
   }

   public void windowClosed(WindowEvent e) {}
   public void windowIconified(WindowEvent e) {}
   public void windowDeiconified(WindowEvent e) {}
   public void windowActivated(WindowEvent e) {}
   public void windowDeactivated(WindowEvent e) {}
   
 }
