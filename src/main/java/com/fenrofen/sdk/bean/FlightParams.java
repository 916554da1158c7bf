package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Settings of a flight (drone) camera.
 */
public class FlightParams implements Serializable {
}
