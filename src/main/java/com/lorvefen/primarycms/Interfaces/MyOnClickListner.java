/*
 * Declares a single callback, Myclick, through which implementers receive an Intent.
 */
package com.lorvefen.primarycms.Interfaces;

import android.content.Intent;

public interface MyOnClickListner {
    public void Myclick(Intent intent);
}
