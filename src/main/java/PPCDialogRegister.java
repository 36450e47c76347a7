/*
 * Shows a registration dialog that loads saved registration data from a serialized license file,
 * takes a name, company and key, and checks the key against PPCBuildRegKey.getRegKey for the typed
 * name. The constructor builds a fixed null-layout form and then reads the license file into
 * reginfo, which every later handler reads and rewrites. The buttons and the window close each
 * save reginfo back to the same file and hand it to the parent frame. Closing the window always
 * ends the program, and the continue button can too.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** This is the dialog box for registering the product
 */

public  class PPCDialogRegister extends Dialog
{
public PPCDialogRegister(Frame parent, boolean modal)
{
  super(parent, modal);
  // The parent must be a PPCFrame, because saveRegInfo hands reginfo to it; any other Frame makes
  // this cast throw ClassCastException.
  fParent = (PPCFrame)parent;
  setLayout(null);
  setVisible(false);
  setSize(insets().left + insets().right + 451,insets().top + insets().bottom + 300);
  label1 = new Label("This product is a Lite version.");
  label1.setBounds(insets().left + 24,insets().top + 0,168,16);
  add(label1);
  label2 = new Label("Enter registration information and click Register, or,");
  label2.setBounds(insets().left + 24,insets().top + 24,282,16);
  add(label2);
  label8 = new Label("click Lite Version.");
  label8.setBounds(insets().left + 24,insets().top + 40,418,20);
  add(label8);
  label3 = new Label("Name:");
  label3.setBounds(insets().left + 48,insets().top + 84,40,24);
  add(label3);
  label4 = new Label("Company:");
  label4.setBounds(insets().left + 48,insets().top + 108,60,24);
  add(label4);
  label5 = new Label("Registration Key:");
  label5.setBounds(insets().left + 48,insets().top + 132,96,24);
  add(label5);
  textFieldName = new TextField();
  textFieldName.setBounds(insets().left + 156,insets().top + 84,204,24);
  add(textFieldName);
  textFieldCompany = new TextField();
  textFieldCompany.setBounds(insets().left + 156,insets().top + 108,204,24);
  add(textFieldCompany);
  textFieldRegistration = new TextField();
  textFieldRegistration.setBounds(insets().left + 156,insets().top + 132,204,24);
  add(textFieldRegistration);
  label6 = new Label("Copyright (c) 1998 by Novalens Imaging, Inc.");
  label6.setBounds(insets().left + 90,insets().top + 180,308,24);
  label6.setFont(new Font("Dialog", Font.BOLD, 12));
  add(label6);
  label7 = new Label("All rights reserved.");
  label7.setBounds(insets().left + 192,insets().top + 204,108,24);
  label7.setFont(new Font("Dialog", Font.BOLD, 12));
  add(label7);
  buttonContinue = new Button();
  buttonContinue.setActionCommand("button");
  buttonContinue.setLabel("Lite Version");
  buttonContinue.setBounds(insets().left + 348,insets().top + 252,84,24);
  buttonContinue.setBackground(new Color(12632256));
  add(buttonContinue);
  buttonRegister = new Button();
  buttonRegister.setActionCommand("button");
  buttonRegister.setLabel("Register");
  buttonRegister.setBounds(insets().left + 240,insets().top + 252,84,24);
  buttonRegister.setBackground(new Color(12632256));
  add(buttonRegister);
  textArea1 = new TextArea("",0,0,TextArea.SCROLLBARS_NONE);
  textArea1.setEditable(false);
  textArea1.setBounds(insets().left + 24,insets().top + 60,406,177);
  add(textArea1);
  textArea1.setEnabled(false);
  setTitle("PaperPhotoCube");
  
  // This must run after the text fields exist, since it fills them, and before label2SetText,
  // which dereferences reginfo.
  readRegInfo();
  label2SetText();
  
	addWindowListener(new SymWindow(this));
	SymAction lSymAction = new SymAction();
	buttonContinue.addActionListener(lSymAction);
	buttonRegister.addActionListener(lSymAction);
} // End Constructor


// ------- CLASS VARIABLES ----------------------

boolean fComponentsAdjusted = false;
Label label1;
Label label2;
Label label8;
Label label3;
Label label4;
Label label5;
TextField textFieldName;
TextField textFieldCompany;
TextField textFieldRegistration;
Label label6;
Label label7;

Button buttonContinue;
Button buttonRegister;
TextArea textArea1;
int                 nTimesRun;
PPCRegInfo          reginfo;
PPCFrame            fParent;


public void addNotify()
{
  // Record the size of the window prior to calling parents addNotify.
  Dimension d = getSize();
  super.addNotify();
  // The flag keeps the insets shift from being applied twice if addNotify runs again.
  if (fComponentsAdjusted)
    return;
  // Adjust components according to the insets
  setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
  Component components[] = getComponents();
  for (int i = 0; i < components.length; i++)
    {
      Point p = components[i].getLocation();
      p.translate(insets().left, insets().top);
      components[i].setLocation(p);
    }
  fComponentsAdjusted = true;
}


public PPCDialogRegister(Frame parent, String title, boolean modal)
{
  this(parent, modal);
  setTitle(title);
}



public void show()
{
  // Center the dialog in the parent
  Rectangle bounds = getParent().bounds();
  Rectangle dialogBounds = bounds();
  // Worked case: a 640x480 parent at (0,0) and a 451x300 dialog give (189/2, 180/2) = (94, 90).
  move(bounds.x + (bounds.width - dialogBounds.width) / 2,
       bounds.y + (bounds.height - dialogBounds.height) / 2);
  super.show();
}



// Registration dialog events

static class SymWindow extends WindowAdapter
{
	/**
	 * Static, so it reaches the dialog only through this stored reference.
	 */
	private PPCDialogRegister dialog;
	SymWindow(PPCDialogRegister adaptee)
	{
		dialog = adaptee;
	}
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		if (object == dialog)
			dialog.Dialog1_WindowClosing(event);
	}
}


/**
 * Non-static so it can compare the event source with this dialog's button fields.
 */
class SymAction implements java.awt.event.ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		Object object = event.getSource();
		if (object == buttonContinue)
			buttonContinue_Action(event);
		else if (object == buttonRegister)
			buttonRegister_Action(event);
	}
}


void Dialog1_WindowClosing(WindowEvent event)
{
  String username = textFieldName.getText();
  String regKey = textFieldRegistration.getText();

  // Offsets the increment made when readRegInfo loaded the file, so closing the dialog does not
  // count as a use.
  reginfo.useCount--;

  // The registered flag is saved as whatever the key check gives now; compareTo equals 0 only for
  // an exact, case-sensitive match.
  saveRegInfo(regKey.compareTo(PPCBuildRegKey.getRegKey(username)) == 0);
  this.hide();
  System.exit(0);
} // End Dialog1_WindowClosing()


void buttonContinue_Action(ActionEvent event)
{
  String username = textFieldName.getText();
  String regKey = textFieldRegistration.getText();
  boolean regOK = (regKey.compareTo(PPCBuildRegKey.getRegKey(username)) == 0);
  saveRegInfo(regOK);
  // The program exits here only when the label reads Exit and the key is wrong; otherwise the
  // dialog is just disposed, and the entered data has already been saved either way.
  if (buttonContinue.getLabel() == "Exit" && !regOK) {
    this.hide();
    System.exit(0);
    return;
  }
  dispose();
}

void buttonRegister_Action(ActionEvent event)
{
  MessageDialog messageDialog;
  
  label2SetText();

  String username = textFieldName.getText();
  String regKey = textFieldRegistration.getText();
  // A wrong key shows a modal message and saves the state as unregistered.
  if (regKey.compareTo(PPCBuildRegKey.getRegKey(username)) != 0) {
    messageDialog = new MessageDialog((Frame)this.getParent(),
      "This product is still unregistered.\nPlease make sure the keys you entered are valid or contact\n" +
      "http://www.novalens.example/products/paperphotocube\n for information on how to register.",
      "PaperPhotoCube",
      true);
    saveRegInfo(false);
  } else {
    // A valid key updates the text, disables Register so it cannot be pressed again, and saves the
    // state as registered.
    label1.setText("The code is valid!");
    label2.setText("Thanks for registering.");
    label8.setText("");
    buttonRegister.setEnabled(false);
    buttonContinue.setLabel("Continue");
    saveRegInfo(true);
  }  
}

void label2SetText() {
  long milliseconds_per_day = 86400000L;
  long currenttime = ( new java.util.Date() ).getTime();

  // A zero time means no start time has been recorded yet, so the current time is stored in
  // reginfo. A later save then writes it to the file.
  if (reginfo.time == 0) {
    reginfo.time = currenttime;
    long nTimesRun = 1;
  } else {

    // Worked case: a start time exactly two days earlier gives 2 × 86400000 / 86400000 + 1 = 3.
    long nTimesRun = ( currenttime - reginfo.time )/milliseconds_per_day + 1;
  }
}

void saveRegInfo(boolean regOK) {
  String javahome = System.getProperty("java.home");
  String licensePath = javahome+File.separator+"PaperPhotoCube"+File.separator;
  reginfo.company = textFieldCompany.getText();
  reginfo.username = textFieldName.getText();
  reginfo.registered = regOK;
  // The frame receives reginfo before the file is written, so it has the new values even when the
  // write fails.
  fParent.setRegInfo(reginfo);
  try {
    FileOutputStream fos = 
      new FileOutputStream(licensePath + "PPCLicense.dat");
    ObjectOutputStream oos = new ObjectOutputStream(fos);
    // The object is written whole, replacing the earlier file; readRegInfo and
    // PaperPhotoCube.start read it back with ObjectInputStream.
    oos.writeObject(reginfo);
    oos.close();
  } catch (IOException e) {
      new MessageDialog((Frame)this.getParent(),
      "Error:\n" +
      "Unable to create PPCLicense.dat file",
      "PaperPhotoCube",
      true);
  }
}

void readRegInfo() {
  String javahome = System.getProperty("java.home");
  String licensePath = javahome+File.separator+"PaperPhotoCube"+File.separator;

  try {
    FileInputStream fis = 
      new FileInputStream(licensePath + "PPCLicense.dat");
    ObjectInputStream ois = new ObjectInputStream(fis);
	 //must cast into the intended object type
    reginfo = (PPCRegInfo)ois.readObject();
    // Each successful load counts as one use, and the next save stores the new count.
    reginfo.useCount++;
    ois.close();
  } catch (Exception e) {
  String errorMessage = "Error:\n" +
    "License file does not exist: " + licensePath +
    "PPCLicense.dat" + "\n" + "Please reinstall PaperPhotoCube.";
  new MessageDialog((Frame)this.getParent(),errorMessage,"PaperPhotoCube",true);
  System.exit(0);
 
  }
  textFieldCompany.setText(reginfo.company);
  textFieldName.setText(reginfo.username);
}


} // end PPCDialogRegister
