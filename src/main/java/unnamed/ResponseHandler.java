package unnamed;

/**
 * A screen that takes popup menu choices (command id and argument) while another screen, such
 * as the message log, is shown over it.
 */
public interface ResponseHandler {
   /**
    * action and argument are the chosen entry's command id and argument, as in
    * Scale.handleAltCommand.
    */
   void handleAltCommand(int action, int argument);
}
