/*
 * Builds an action listener that opens JavaHelp for a help set found through this class's class
 * loader, showing help for the component that fires the action.
 */
package normeto.dialogs;

import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * This class defines help chooser.
 */

public class HelpChooser
{
  public static ActionListener getActionListener(String helpSetFile)
  {
    ClassLoader classLoader = HelpChooser.class.getClassLoader();
    HelpSet helpSet = null;
    try {
     URL helpSetURL = HelpSet.findHelpSet(classLoader, helpSetFile);
      helpSet = new HelpSet(null, helpSetURL);
    } 
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure to find or load the help set is printed and returned to the caller as null.
      return null;
    }
    HelpBroker helpBroker = helpSet.createHelpBroker();

    return new CSH.DisplayHelpFromSource(helpBroker);
  }//getActionListener(String)
}//HelpChooser
