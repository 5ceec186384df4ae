/*
 * Callback that receives a rating value as a float from a dialog.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.callbacks;

public interface DialogCallback{
  public void callRatingBack(float v);
}
