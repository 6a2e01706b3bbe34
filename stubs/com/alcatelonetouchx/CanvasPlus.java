// Stand-in for the handset vendor's full-screen canvas, outside code that can't be had.
package com.alcatelonetouchx;

public abstract class CanvasPlus extends javax.microedition.lcdui.Canvas {
}
