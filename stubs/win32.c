/*
 * Stand-in for the Windows screen, window and keyboard API (gdi32.dll, user32.dll)
 * that aInstruments reaches through JNA. Linux only: built into stubs/lib/libgdi32.so
 * and stubs/lib/libuser32.so, it does the same work on the X display:
 *   GetDC/ReleaseDC, CreateCompatibleDC, CreateCompatibleBitmap, SelectObject, BitBlt,
 *   GetDIBits, DeleteObject, DeleteDC   - BitBlt from the screen DC reads the pixels
 *                                          with XGetImage;
 *   FindWindowA, SetForegroundWindow     - a top-level X window by its title
 *                                          (case-insensitive), raised and focused;
 *   SendInput                            - each key event is appended as one line
 *                                          "<scan code> <ext|std> <down|up>" to the file
 *                                          named by AINSTRUMENTS_KEYLOG (what DCS would get).
 */
#include <X11/Xatom.h>
#include <X11/Xlib.h>
#include <X11/Xutil.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

enum { OBRAZOVKA_DC = 1, PAMAT_DC, BITMAPA };

typedef struct { int druh; int w, h; uint32_t *px; } Bitmapa;
typedef struct { int druh; Bitmapa *vybrana; } Dc;

typedef struct {
    uint32_t biSize; int32_t biWidth, biHeight; uint16_t biPlanes, biBitCount;
    uint32_t biCompression, biSizeImage; int32_t biXPelsPerMeter, biYPelsPerMeter;
    uint32_t biClrUsed, biClrImportant;
} BitmapInfoHeader;

typedef struct { uint16_t wVk, wScan; uint32_t dwFlags, time; uintptr_t dwExtraInfo; } KeybdInput;
typedef struct { uint32_t type; union { KeybdInput ki; char mouse[32]; } u; } Input;

#define KEYEVENTF_EXTENDEDKEY 0x1
#define KEYEVENTF_KEYUP 0x2

static Display *displej;

static int ignorujChybu(Display *d, XErrorEvent *e) { (void) d; (void) e; return 0; }

static Display *dajDisplej(void) {
    if (!displej) {
        XInitThreads();
        displej = XOpenDisplay(NULL);
        XSetErrorHandler(ignorujChybu);
    }
    return displej;
}

void *GetDC(void *hwnd) {
    (void) hwnd;
    Dc *dc = calloc(1, sizeof(Dc));
    dc->druh = OBRAZOVKA_DC;
    return dc;
}

int ReleaseDC(void *hwnd, void *hdc) { (void) hwnd; free(hdc); return 1; }

void *CreateCompatibleDC(void *hdc) {
    (void) hdc;
    Dc *dc = calloc(1, sizeof(Dc));
    dc->druh = PAMAT_DC;
    return dc;
}

void *CreateCompatibleBitmap(void *hdc, int w, int h) {
    (void) hdc;
    Bitmapa *b = calloc(1, sizeof(Bitmapa));
    b->druh = BITMAPA;
    b->w = w;
    b->h = h;
    b->px = calloc((size_t) w * h, sizeof(uint32_t));
    return b;
}

void *SelectObject(void *hdc, void *objekt) {
    Dc *dc = hdc;
    void *povodny = dc->vybrana;
    dc->vybrana = objekt;
    return povodny;
}

int BitBlt(void *ciel, int x, int y, int w, int h, void *zdroj, int zx, int zy, uint32_t rop) {
    (void) rop;
    Dc *c = ciel, *z = zdroj;
    if (!c->vybrana || z->druh != OBRAZOVKA_DC || !dajDisplej()) return 0;
    Bitmapa *b = c->vybrana;
    Window koren = DefaultRootWindow(displej);
    XWindowAttributes a;
    XGetWindowAttributes(displej, koren, &a);
    /* cast mimo obrazovky zostane cierna */
    int x0 = zx < 0 ? 0 : zx, y0 = zy < 0 ? 0 : zy;
    int x1 = zx + w > a.width ? a.width : zx + w, y1 = zy + h > a.height ? a.height : zy + h;
    for (int r = 0; r < h; r++)
        for (int s = 0; s < w; s++)
            if (y + r >= 0 && y + r < b->h && x + s >= 0 && x + s < b->w) b->px[(y + r) * b->w + x + s] = 0;
    if (x1 <= x0 || y1 <= y0) return 1;
    XImage *img = XGetImage(displej, koren, x0, y0, x1 - x0, y1 - y0, AllPlanes, ZPixmap);
    if (!img) return 0;
    for (int r = 0; r < y1 - y0; r++) {
        for (int s = 0; s < x1 - x0; s++) {
            int bx = x + x0 - zx + s, by = y + y0 - zy + r;
            if (bx >= 0 && bx < b->w && by >= 0 && by < b->h)
                b->px[by * b->w + bx] = XGetPixel(img, s, r) & 0xFFFFFF;
        }
    }
    XDestroyImage(img);
    return 1;
}

/* 32-bitove BI_RGB riadky (B, G, R, 0), zhora nadol pri zapornej vyske, inak zdola nahor */
int GetDIBits(void *hdc, void *hbmp, unsigned start, unsigned riadky, void *bity, BitmapInfoHeader *bmi, unsigned pouzitie) {
    (void) hdc; (void) pouzitie;
    Bitmapa *b = hbmp;
    if (!bity || bmi->biBitCount != 32) return 0;
    int zhora = bmi->biHeight < 0;
    uint32_t *out = bity;
    unsigned n = 0;
    for (unsigned i = 0; i < riadky && start + i < (unsigned) b->h; i++, n++) {
        unsigned riadok = start + i;
        int zdrojovy = zhora ? (int) riadok : b->h - 1 - (int) riadok;
        memcpy(out + (size_t) i * b->w, b->px + (size_t) zdrojovy * b->w, (size_t) b->w * 4);
    }
    return (int) n;
}

int DeleteObject(void *objekt) {
    Bitmapa *b = objekt;
    if (b && b->druh == BITMAPA) free(b->px);
    free(objekt);
    return 1;
}

int DeleteDC(void *hdc) { free(hdc); return 1; }

static int titulokSedi(Window w, const char *hladany) {
    int sedi = 0;
    Atom typ;
    int format;
    unsigned long n, zvysok;
    unsigned char *data = NULL;
    Atom netWmName = XInternAtom(displej, "_NET_WM_NAME", False);
    if (XGetWindowProperty(displej, w, netWmName, 0, 1024, False, AnyPropertyType, &typ, &format, &n, &zvysok, &data) == Success && data) {
        sedi = strcasecmp((char *) data, hladany) == 0;
        XFree(data);
        if (sedi) return 1;
    }
    char *meno = NULL;
    if (XFetchName(displej, w, &meno) && meno) {
        sedi = strcasecmp(meno, hladany) == 0;
        XFree(meno);
    }
    return sedi;
}

static Window hladaj(Window w, const char *titulok) {
    if (titulokSedi(w, titulok)) return w;
    Window koren, rodic, *deti = NULL, najdene = 0;
    unsigned n = 0;
    if (!XQueryTree(displej, w, &koren, &rodic, &deti, &n)) return 0;
    for (unsigned i = 0; i < n && !najdene; i++) najdene = hladaj(deti[i], titulok);
    if (deti) XFree(deti);
    return najdene;
}

void *FindWindowA(const char *trieda, const char *titulok) {
    (void) trieda;
    if (!titulok || !dajDisplej()) return NULL;
    return (void *) (uintptr_t) hladaj(DefaultRootWindow(displej), titulok);
}

int SetForegroundWindow(void *hwnd) {
    if (!hwnd || !dajDisplej()) return 0;
    Window w = (Window) (uintptr_t) hwnd;
    XRaiseWindow(displej, w);
    XSetInputFocus(displej, w, RevertToParent, CurrentTime);
    XSync(displej, False);
    return 1;
}

unsigned SendInput(unsigned pocet, void *vstupy, int velkost) {
    const char *subor = getenv("AINSTRUMENTS_KEYLOG");
    FILE *f = subor ? fopen(subor, "a") : NULL;
    if (!f) return 0;
    for (unsigned i = 0; i < pocet; i++) {
        Input *in = (Input *) ((char *) vstupy + (size_t) i * velkost);
        if (in->type != 1) continue;
        fprintf(f, "%u %s %s\n", in->u.ki.wScan, in->u.ki.dwFlags & KEYEVENTF_EXTENDEDKEY ? "ext" : "std",
                in->u.ki.dwFlags & KEYEVENTF_KEYUP ? "up" : "down");
    }
    fclose(f);
    return pocet;
}
