/*
 * Pairs a Bitmap with an int, both package-private and starting as null and 0.
 */
package lcc.com.etefu;

import android.graphics.Bitmap;

public class paramClass {
Bitmap bitmap = null;
int i = 0;
}
