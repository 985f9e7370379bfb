/*
 * An Observable that holds a favorite flag and a list position starting at -1. setValue stores the
 * flag and notifies every registered observer. setPosition notifies no one, so the position must
 * be set before setValue.
 */
package com.calvevik.prilo.util;

import java.util.Observable;

public class FavoriteObserver extends Observable {
    public boolean favorite = false;
    public int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getValue() {
        return favorite;
    }

    public void setValue(boolean favorite) {
        this.favorite = favorite;
        setChanged();
        notifyObservers();
    }
}
