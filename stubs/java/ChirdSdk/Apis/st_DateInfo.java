/*
 * Stand-in for the camera maker's SDK (ChirdSdk), which is not served: the date of a playback
 * frame. The simulated camera has no playback, so nothing fills it.
 */
package ChirdSdk.Apis;

public class st_DateInfo {
}
