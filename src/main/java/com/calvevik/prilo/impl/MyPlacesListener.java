/*
 * Callback interface through which a caller hands over a list of BusinessModel objects.
 */
package com.calvevik.prilo.impl;

import com.calvevik.prilo.model.BusinessModel;

import java.util.ArrayList;

public interface MyPlacesListener {

    void updatePlaces(ArrayList<BusinessModel> myPlacesList);
}
