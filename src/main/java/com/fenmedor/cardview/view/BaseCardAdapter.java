/*
 * Abstract BaseAdapter subclass that declares no members of its own.
 */
package com.fenmedor.cardview.view;

import android.widget.BaseAdapter;

public abstract class BaseCardAdapter extends BaseAdapter{

}
