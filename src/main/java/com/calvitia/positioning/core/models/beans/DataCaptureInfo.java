package com.calvitia.positioning.core.models.beans;

/**
 * One entry of the data-capture package list the calibration server returns. Gson fills it; no
 * field of it is read yet.
 */
public class DataCaptureInfo {
}
