/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorrera.app.video.recipient;

class RecipientPlaceholder {
}
