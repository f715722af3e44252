// Stand-in for the form error of Google's User Messaging Platform.
package com.google.android.ump;

public class FormError {
}
