/*
 * Callback that receives one measured pair of upstream and downstream speeds.
 */
package com.mirelio.qtrans;

public interface ITrafficSpeedListener {

    void onTrafficSpeedMeasured(double upStream , double downStream);
}
