/*
 * Lets callers get parsed GPS areas as a List or a ListGPSModel.
 */
package com.module.hanbiro.punchsupport.model;

import java.util.List;

public interface IBGetListGpsResponse {
    List<GPSModel> getGpsModelList();
    ListGPSModel getRows();
}
