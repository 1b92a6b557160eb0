/*
 * Stand-in for the BGAQRCode scanner library's barcode kinds (not served by any registry).
 */
package cn.bingoogolapple.qrcode.core;

/**
 * 要识别的码的种类
 */
public enum BarcodeType {
    /** 条形码和二维码都识别 */
    ALL
}
