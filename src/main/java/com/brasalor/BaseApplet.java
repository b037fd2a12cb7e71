package com.brasalor;

import com.brasalor.ui.OptionPanel;

import javax.swing.JApplet;

/**
 * Applet loaded by the browser's Java plug-in; shows the panel of the option given in the page.
 */
public class BaseApplet extends JApplet {

  private static BaseApplet instance;


  public static BaseApplet getInstance() {
    return instance;
  }

  @Override
  public void init() {
    instance = this;
    SignerDrivers.init();
    getContentPane().add(new OptionPanel(Integer.parseInt(getParameter("option"))));
  }

}
