package com.calvevik.prilo.adapter;

/**
 * View type ids returned by getItemViewType. The two values only need to differ.
 */
class BusinessesRecylerAdapter$VIEW_TYPES {
    public static final int Normal = 2;
    public static final int Footer = 3;
}
