/*
 * Stand-in for the BGAQRCode scanner library's scan frame (not served by any registry): plain, it
 * only keeps the tip text, since no camera preview is drawn.
 */
package cn.bingoogolapple.qrcode.core;

/**
 * 扫描框：提示文案
 */
public class ScanBoxView {

    private String tipText = "";

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
