/*
 * Captures screen rectangles through GDI calls made with JNA, as a second way beside GenerujObraz.
 * It hands the pixels to GenerujObraz.otoc and GenerujObraz.zakoduj, so both methods give the same
 * JPEG output. All captures go through zachyt, which copies the screen into a memory bitmap, reads
 * it back as 32-bit rows and frees the GDI objects in a finally block. Unlike GenerujObraz, this
 * class can turn the right area 90 degrees and encode it at CDU quality.
 */
package sk.mironex.ainstruments;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef.HBITMAP;
import com.sun.jna.platform.win32.WinDef.HDC;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinGDI;
import com.sun.jna.platform.win32.WinNT.HANDLE;

// Grabovacia metoda 2: obraz z obrazovky cez Windows API (GDI) a JNA
public class GenerujObrazJNA {

    /**
     * Raster operation for BitBlt that copies source pixels straight to the destination.
     */
    private static final int SRCCOPY = 0x00CC0020;

    // 64-bitove Windows maju jednu volaciu konvenciu, preto staci obycajny Library
    interface User32 extends Library {
        User32 INSTANCE = Native.load("user32", User32.class);

        HDC GetDC(HWND hwnd);

        int ReleaseDC(HWND hwnd, HDC hdc);
    }

    interface Gdi32 extends Library {
        Gdi32 INSTANCE = Native.load("gdi32", Gdi32.class);

        HDC CreateCompatibleDC(HDC hdc);

        HBITMAP CreateCompatibleBitmap(HDC hdc, int w, int h);

        HANDLE SelectObject(HDC hdc, HANDLE objekt);

        boolean BitBlt(HDC ciel, int x, int y, int w, int h, HDC zdroj, int zx, int zy, int rop);

        int GetDIBits(HDC hdc, HBITMAP bitmapa, int start, int riadky, Pointer bity, WinGDI.BITMAPINFO bmi, int pouzitie);

        boolean DeleteObject(HANDLE objekt);

        boolean DeleteDC(HDC hdc);
    }

    private Rectangle oblast;
    private Rectangle oblastPravehoMFCD;

    public GenerujObrazJNA(int x, int y, int w, int h) {
        zmenMFCD(x, y, w, h);
        // Both fields point at the same Rectangle here, but zmenMFCD assigns a new object, so the
        // right area stays at the constructor's position until zmenDualMFCD is called.
        oblastPravehoMFCD = oblast;
    }

    public void zmenMFCD(int x, int y, int w, int h) {
        oblast = new Rectangle(x, y, w, h);
    }

    public void zmenDualMFCD(int lx, int ly, int lw, int lh, int rx, int ry, int rw, int rh) {
        oblast = new Rectangle(lx, ly, lw, lh);
        oblastPravehoMFCD = new Rectangle(rx, ry, rw, rh);
    }

    public byte[] obrazAkoEncodedString(int rotacia, boolean cdu) throws IOException {
        return GenerujObraz.zakoduj(GenerujObraz.otoc(zachyt(oblast), rotacia), cdu);
    }

    public byte[] obrazPravehoAkoEncodedString(boolean cdu, boolean otoc) throws IOException {
        return GenerujObraz.zakoduj(GenerujObraz.otoc(zachyt(oblastPravehoMFCD), otoc ? 90 : 0), cdu);
    }

    public BufferedImage posliObrazMapy(int x, int y, int w, int h) {
        return zachyt(new Rectangle(x, y, w, h));
    }

    private BufferedImage zachyt(Rectangle r) {
        HDC obrazovka = User32.INSTANCE.GetDC(null);
        HDC pamat = Gdi32.INSTANCE.CreateCompatibleDC(obrazovka);
        HBITMAP bitmapa = Gdi32.INSTANCE.CreateCompatibleBitmap(obrazovka, r.width, r.height);
        HANDLE povodny = Gdi32.INSTANCE.SelectObject(pamat, bitmapa);
        try {
            Gdi32.INSTANCE.BitBlt(pamat, 0, 0, r.width, r.height, obrazovka, r.x, r.y, SRCCOPY);
            // The bitmap is put back out of the memory DC before GetDIBits, because GetDIBits
            // requires that the bitmap not be selected into any DC.
            Gdi32.INSTANCE.SelectObject(pamat, povodny);
            WinGDI.BITMAPINFO bmi = new WinGDI.BITMAPINFO();
            bmi.bmiHeader.biWidth = r.width;
            // A negative height with BI_RGB asks for a top-down DIB, so row 0 in memory is the top
            // row, as BufferedImage expects.
            bmi.bmiHeader.biHeight = -r.height; //riadky zhora nadol
            bmi.bmiHeader.biPlanes = 1;
            bmi.bmiHeader.biBitCount = 32;
            bmi.bmiHeader.biCompression = WinGDI.BI_RGB;
            // Four bytes per pixel; the long cast keeps width times height times 4 from
            // overflowing int.
            Memory pixely = new Memory((long) r.width * r.height * 4);
            Gdi32.INSTANCE.GetDIBits(obrazovka, bitmapa, 0, r.height, pixely, bmi, WinGDI.DIB_RGB_COLORS);
            BufferedImage obraz = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
            // On little-endian Windows each 32-bit BI_RGB pixel, stored as blue, green, red,
            // unused, reads as an int 0xXXRRGGBB, which setRGB takes as RGB for this TYPE_INT_RGB
            // image.
            obraz.setRGB(0, 0, r.width, r.height, pixely.getIntArray(0, r.width * r.height), 0, r.width);
            return obraz;
        } finally {
            // This cleanup runs even if the copy throws: the bitmap and memory DC are deleted, and
            // the screen DC from GetDC is released.
            Gdi32.INSTANCE.DeleteObject(bitmapa);
            Gdi32.INSTANCE.DeleteDC(pamat);
            User32.INSTANCE.ReleaseDC(null, obrazovka);
        }
    }
}
