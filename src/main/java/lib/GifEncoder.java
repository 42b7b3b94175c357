package lib;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * GifEncoder.
 *
 * (ru) Кодировщик анимированных изображений GIF 89a.
 *
 * (en) Encodes frames into an animated GIF 89a image.
 */
public final class GifEncoder {

    private int width, height;        // (ru) ширина и высота изображения / (en) image width and height
    private Integer transparentColor = null;
    private int disposalMethod;
    public int repeat    = -1;        // (ru) количество повторов, -1 = без расширения повтора / (en) repeat count, -1 = no repeat extension
    public int delay     = 0;         // (ru) задержка кадра в единицах 1/100 с / (en) frame delay in 1/100 s units
    private boolean started = false;  // (ru) флаг начала записи / (en) recording started flag
    private OutputStream out = null;  // (ru) выходной поток / (en) output stream
    private BitmapFactory frameSource = null; // (ru) источник кадров / (en) frame source
    private byte[] pixels;            // (ru) пиксельные данные, 3 байта на пиксель / (en) pixel data, 3 bytes per pixel
    private byte[] colorIndices;      // (ru) индексы цветов / (en) color indices
    private int paletteDepth;         // (ru) глубина палитры в битах / (en) palette depth in bits
    private byte[] colorTable;        // (ru) таблица цветов / (en) color table
    private boolean[] usedEntry = new boolean[256]; // (ru) использованные записи палитры / (en) used palette entries
    private int paletteBits = 7;      // (ru) размер палитры в упакованном поле / (en) palette size in packed field
    private int transparentIndex = -1;
    private boolean closeStream = false; // (ru) флаг закрытия потока / (en) stream close flag
    private boolean firstFrame = true; // (ru) флаг первого кадра / (en) first frame flag
    private boolean sizeSet = false;  // (ru) флаг установки размера / (en) size set flag
    private int quality = 10;         // (ru) качество квантизации / (en) quantization quality

    /**
     * (ru) Добавить кадр к анимации
     * (en) Add frame to animation
     */
    public final boolean addFrame(BitmapFactory frame) {
        // Without a frame or a successful start() nothing is written and the call returns false.
        if ((frame == null) || !started) {
            return false;
        }
        boolean ok = true;
        try {
            // The first frame fixes the image size unless it was already set. Later frames are
            // still read at their own width and height.
            if (!sizeSet) {
                int frameWidth = frame.width();
                int frameHeight = frame.height();
                this.setSize(frameWidth, frameHeight);
            }
            frameSource = frame;
            // (ru) копирование данных изображения / (en) copy image data
            int w = frameSource.width();
            int h = frameSource.height();
            int stride = w * 3;
            int[] argb;
            // Three bytes per pixel are allocated, one for each colour component of every value
            // readPixels returns.
            byte[] rgb = new byte[(argb = frameSource.toPixels(null, true)).length * 3];
            LibUtils.parallelFor(0, 0 + h, new RgbBytesWriter(w, w, stride, argb, rgb));
            pixels = rgb;
            // (ru) построение нейросетевого квантизатора / (en) build neural network quantizer
            int nPix = pixels.length / 3;
            colorIndices = new byte[nPix];
            // NeuQuant is built from the frame's RGB bytes at the current quality, which is 10 by
            // default.
            NeuQuant nq = new NeuQuant(this, pixels, pixels.length, quality);
            // (ru) генерация карты цветов / (en) generate color map
            nq.train();
            // Each trained component is divided by 16 (4080 becomes 255) before it is stored as a
            // byte. Slot 3 keeps the entry's original position, so the palette can later be
            // written in unsorted order.
            for (int i = 0; i < 256; i++) {
                nq.network[i][0] >>= 4;
                nq.network[i][1] >>= 4;
                nq.network[i][2] >>= 4;
                nq.network[i][3] = i;
            }
            // (ru) сортировка по зелёному и построение индекса / (en) sort by green and build the index
            int previouscol = 0;
            int startpos = 0;
            // This is a selection sort on green (slot 1). All four slots are swapped together so
            // an entry never loses its original index.
            for (int i = 0; i < 256; i++) {
                int[] p = nq.network[i];
                int smallpos = i;
                int smallval = p[1];
                for (int j = i + 1; j < 256; j++) {
                    int[] q;
                    if ((q = nq.network[j])[1] < smallval) {
                        smallpos = j;
                        smallval = q[1];
                    }
                }
                int[] q = nq.network[smallpos];
                if (i != smallpos) {
                    int j;
                    j = q[0];
                    q[0] = p[0];
                    p[0] = j;
                    j = q[1];
                    q[1] = p[1];
                    p[1] = j;
                    j = q[2];
                    q[2] = p[2];
                    p[2] = j;
                    j = q[3];
                    q[3] = p[3];
                    p[3] = j;
                }
                // A green value maps to the middle of its run of entries, and skipped greens map
                // to the run that starts next. For example, green 10 at positions 3..5 followed by
                // green 12 at 6 gives netIndex[10] = (3+6)>>1 = 4 and netIndex[11] = 6.
                if (smallval != previouscol) {
                    nq.netIndex[previouscol] = (startpos + i) >> 1;
                    for (int j = previouscol + 1; j < smallval; j++) {
                        nq.netIndex[j] = i;
                    }
                    previouscol = smallval;
                    startpos = i;
                }
            }
            // This closes the last green run. Every green above it maps to the final entry, 255.
            nq.netIndex[previouscol] = (startpos + 255) >> 1;
            for (int j = previouscol + 1; j < 256; j++) {
                nq.netIndex[j] = 255;
            }
            // (ru) заполнение палитры / (en) palette filling
            byte[] colorMap = new byte[3 * 256];
            // Inverts slot 3, so colorMap is written in pre-sort order and a palette index equals
            // the p[3] value stored in best.
            int[] index = new int[256];
            for (int i = 0; i < 256; i++) {
                index[nq.network[i][3]] = i;
            }
            int k = 0;
            for (int i = 0; i < 256; i++) {
                int j = index[i];
                colorMap[k++] = (byte) (nq.network[j][0]);
                colorMap[k++] = (byte) (nq.network[j][1]);
                colorMap[k++] = (byte) (nq.network[j][2]);
            }
            colorTable = colorMap;
            // (ru) обмен первого и третьего компонента / (en) swap first and third component
            for (int i0 = 0; i0 < this.colorTable.length; i0 += 3) {
                // Reverses the first and third byte of each triple. The search below reads
                // network, not colorTable, so it is unaffected. usedEntry is reset for the new
                // frame.
                int temp = colorTable[i0];
                colorTable[i0] = colorTable[i0 + 2];
                colorTable[i0 + 2] = (byte) temp;
                usedEntry[i0 / 3] = false;
            }
            // (ru) поиск ближайшего цвета палитры для каждого пикселя / (en) map each pixel to the nearest palette entry
            k = 0;
            int rr = 0, gg = 0, bb = 0;
            // Each pixel searches outward from the netIndex slot for its green, up with i and down
            // with j. Distance is the sum of absolute component differences.
            for (int ii = 0; ii < nPix; ii++) {
                rr = ((int) pixels[k++]) & 0xff;
                gg = ((int) pixels[k++]) & 0xff;
                bb = ((int) pixels[k++]) & 0xff;
                int i = nq.netIndex[gg];
                int j = i - 1;
                int dist, a, b;
                // 1000 is above 3 * 255 = 765, the largest possible sum of three byte differences.
                int bestd = 1000;
                int best = -1;
                while ((i < 256) || (j >= 0)) {
                    if (i < 256) {
                        int[] p;
                        // Entries are sorted by green, so once the green difference alone reaches
                        // bestd nothing further in this direction can be nearer. The direction is
                        // then closed.
                        if ((dist = (p = nq.network[i])[1] - gg) >= bestd) {
                            i = 256;
                        } else {
                            i++;
                            if (dist < 0) dist = -dist;
                            if ((a = p[0] - rr) < 0) a = -a;
                            if ((dist += a) < bestd) {
                                if ((b = p[2] - bb) < 0) b = -b;
                                if ((dist += b) < bestd) {
                                    bestd = dist;
                                    best = p[3];
                                }
                            }
                        }
                    }
                    if (j >= 0) {
                        int[] p;
                        if ((dist = gg - (p = nq.network[j])[1]) >= bestd) {
                            j = -1;
                        } else {
                            j--;
                            if (dist < 0) dist = -dist;
                            if ((a = p[0] - rr) < 0) a = -a;
                            if ((dist += a) < bestd) {
                                if ((b = p[2] - bb) < 0) b = -b;
                                if ((dist += b) < bestd) {
                                    bestd = dist;
                                    best = p[3];
                                }
                            }
                        }
                    }
                }
                usedEntry[best] = true;
                colorIndices[ii] = (byte) best;
            }

            // The RGB copy is only needed for mapping and is released before writing.
            pixels = null;
            // Indices are 8 bits. Size field 7 means 2^(7+1) = 256 palette entries.
            paletteDepth = 8;
            paletteBits = 7;

            // (ru) запись заголовка первого кадра / (en) write first frame header
            if (firstFrame) {
                // The logical screen descriptor and global palette are written once, right after
                // the "GIF89a" header from startOutput.
                writeShort(width);  // (ru) логическая ширина экрана / (en) logical screen width
                writeShort(height); // (ru) логическая высота экрана / (en) logical screen height
                // This makes 0x80 | 0x70 | 7 = 0xF7.
                out.write(0x80 | // (ru) 1 : есть глобальная цветовая таблица / (en) 1 : global color table flag
                          0x70 | // (ru) 2-4 : разрешение цвета / (en) 2-4 : color resolution
                          0x00 | // (ru) 5 : сортировка / (en) 5: sort
                          paletteBits); // (ru) 6-8 : размер GCT / (en) 6-8: GCT size
                out.write(0); // (ru) индекс фона / (en) background index
                out.write(0); // (ru) соотношение сторон / (en) aspect ratio
                writePalette();
                // The loop extension is written only for repeat >= 0; -1 leaves it out. In the
                // Netscape extension, 0 means loop forever.
                if (repeat >= 0) {
                    // (ru) расширение Netscape: repeat count / (en) Netscape extension: repeat count
                    out.write(0x21); // extension introducer
                    out.write(0xff); // app extension label
                    out.write(11); // block size
                    writeString("NETSCAPE" + "2.0"); // app id + auth code
                    out.write(3); // sub-block size
                    out.write(1); // loop sub-block id
                    writeShort(repeat); // loop count
                    out.write(0); // block terminator
                }
            }

            // (ru) запись расширения управления графикой / (en) write graphic control extension
            out.write(0x21); // extension introducer
            out.write(0xf9); // graphic control label
            out.write(4); // block size
            int packed = 0;
            if (transparentIndex >= 0) {
                packed = transparentIndex & 7;
            }
            out.write(packed << 2);
            // Delay is in hundredths of a second, so 50 is half a second.
            writeShort(delay);
            out.write(disposalMethod);
            out.write(0); // block terminator

            // (ru) запись дескриптора изображения / (en) image descriptor
            out.write(0x2c); // image descriptor block
            writeShort(0); // image left position
            writeShort(0); // image top position
            writeShort(w); // image width
            writeShort(h); // image height
            // (ru) упакованные поля: / (en) packed fields:
            //  1   : локальная цветовая таблица 1=есть, 0=нет / (en) 1:   local color table 1 = yes
            //  2   : чередование / (en) 2:   interlace - 0 = no
            //  3   : сортировка / (en) 3:   sorted - 0 = no
            //  4-5 : зарезервировано / (en) 4-5: reserved
            //  6-8 : размер локальной цветовой таблицы / (en) 6-8: size of color table
            // (ru) глобальная палитра только для первого кадра / (en) global palette only for first frame
            packed = firstFrame ? 0x0 : 0x80 | (paletteBits);
            // The first frame uses the global table (0x00). Later frames set the local table flag
            // with size 7, giving 0x87.
            out.write(packed);

            // (ru) запись локальной цветовой таблицы для каждого кадра, кроме первого / (en) color table for each frame, exclude first frame
            if (!firstFrame) writePalette();

            // (ru) запись сжатых пиксельных данных (LZW) / (en) write LZW compressed pixel data
            LzwEncoder encoder = new LzwEncoder(this, w, h, colorIndices, paletteDepth);
            OutputStream os = out;
            // This is the LZW minimum code size byte that precedes the image data.
            os.write(encoder.minCodeSize);
            encoder.remaining = encoder.imgWidth * encoder.imgHeight;
            encoder.position = 0;
            // Codes start one bit wider than the minimum code size.
            int initBits = encoder.minCodeSize + 1;
            encoder.initCodeSize = initBits;
            encoder.clearPending = false;
            encoder.codeSize = encoder.initCodeSize;
            encoder.codeLimit = (1 << encoder.codeSize) - 1;
            // Subtraction binds before the shift. With initCodeSize 8, initBits is 9, the clear
            // code 256, the end code 257 and the first free code 258.
            encoder.clearCode = 1 << initBits - 1;
            encoder.endCode = encoder.clearCode + 1;
            encoder.nextCode = encoder.clearCode + 2;
            encoder.pendingLen = 0;
            int ent = encoder.readByte();
            int hshift = 0;
            // Counts how many doublings take hashSize to 65536. For example, 5003 doubles 4 times,
            // giving hshift 8 - 4 = 4.
            for (int fcode = encoder.hashSize; fcode < 65536; fcode <<= 1) {
                hshift++;
            }
            hshift = 8 - hshift;
            int hsizeReg = encoder.hashSize;
            encoder.resetHash(hsizeReg);
            encoder.writeCode(encoder.clearCode, os);
            int c;
            outer:
            while ((c = encoder.readByte()) != -1) {
                // The pixel and current prefix code are packed into one key. i is the primary
                // slot.
                int fcode = (c << encoder.maxCodeSize) + ent;
                int i = c << hshift ^ ent;
                if (encoder.hashTable[i] == fcode) {
                    ent = encoder.hashValues[i];
                    continue;
                }
                // A non-negative entry means the slot is taken by another key, so probing
                // continues.
                if (encoder.hashTable[i] >= 0) {
                    // (ru) вторичное хеширование / (en) secondary hash probing
                    int disp = hsizeReg - i;
                    if (i == 0) {
                        disp = 1;
                    }
                    do {
                        if ((i -= disp) < 0) {
                            i += hsizeReg;
                        }
                        if (encoder.hashTable[i] == fcode) {
                            ent = encoder.hashValues[i];
                            continue outer;
                        }
                    } while (encoder.hashTable[i] >= 0);
                }
                // With no match the prefix is emitted and the pixel starts a new string. The new
                // string is added only while codes remain below maxMaxCode.
                encoder.writeCode(ent, os);
                ent = c;
                if (encoder.nextCode < encoder.maxCode) {
                    encoder.hashValues[i] = encoder.nextCode++;
                    encoder.hashTable[i] = fcode;
                    continue;
                }
                // (ru) таблица заполнена: очистка и код сброса / (en) table full: clear it and emit a clear code
                encoder.resetHash(encoder.hashSize);
                encoder.nextCode = encoder.clearCode + 2;
                encoder.clearPending = true;
                encoder.writeCode(encoder.clearCode, os);
            }
            // The pending prefix must be flushed before the end code, or the last pixels are lost.
            encoder.writeCode(ent, os);
            encoder.writeCode(encoder.endCode, os);
            os.write(0); // block terminator
            // This is set only after the frame was fully written. A failed frame leaves the next
            // call writing the screen descriptor again.
            firstFrame = false;
        } catch (IOException e) {
            // Any write failure ends the frame early and is reported only through the false
            // return.
            ok = false;
        }
        return ok;
    }

    /**
     * (ru) Завершить запись
     * (en) Finish recording
     */
    public final boolean finish() {
        if (!started) return false;
        boolean ok = true;
        // started is cleared before writing, so a second finish() returns false even if this write
        // fails.
        started = false;
        try {
            out.write(0x3b); // (ru) конец GIF / (en) GIF trailer
            out.flush();
            // Only a stream opened by start(file) is closed. A caller's stream is flushed and left
            // open.
            if (closeStream) {
                out.close();
            }
        } catch (IOException e) {
            ok = false;
        }
        // Per-recording state is reset so the encoder can start again.
        disposalMethod = 0;
        out = null;
        frameSource = null;
        pixels = null;
        colorIndices = null;
        colorTable = null;
        closeStream = false;
        firstFrame = true;
        sizeSet = false;
        return ok;
    }

    /**
     * (ru) Установить размеры анимации. Устанавливается автоматически из
     * addFrame, если размер еще не установлен.
     * (en) Set animation size. Set automatically by addFrame when the size is not set yet.
     */
    private void setSize(int w, int h) {
        // (ru) установить только в начале / (en) set before adding frames
        if (started && !firstFrame) return;
        // Size changes are ignored once a frame has been written in the current recording.
        width = w;
        height = h;
        // Non-positive sizes fall back to 320 x 240.
        if (width < 1) width = 320;
        if (height < 1) height = 240;
        sizeSet = true;
    }

    /**
     * (ru) Начать запись в поток.
     * (en) Start recording to stream.
     */
    private boolean startOutput(OutputStream os) {
        if (os == null) return false;
        boolean ok = true;
        // A stream given here is not closed by finish(). start(file) turns this on afterwards.
        closeStream = false;
        out = os;
        try {
            writeString("GIF89a"); // header
        } catch (IOException e) {
            ok =  false;
        }
        // Recording counts as started only if the header was written.
        return started = ok;
    }

    /**
     * (ru) Начать запись в файл.
     * (en) Start recording to file.
     */
    public final boolean start(String file) {
        boolean ok;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            ok = startOutput(out);
            // This must come after startOutput, which resets closeStream to false.
            closeStream = true;
        } catch (IOException e) {
            ok = false;
        }
        return started = ok;
    }

    /**
     * (ru) Записать в поток цветовую палитру.
     * (en) writes color table to output stream.
     */
    private void writePalette() throws IOException {
        out.write(colorTable, 0, colorTable.length);
        // Pads the table to 768 bytes. colorTable built in addFrame is already 768 bytes, so n is
        // 0 there.
        int n = (3 * 256) - colorTable.length;
        for (int i = 0; i < n; i++) {
            out.write(0);
        }
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF requires: 320 is written as 0x40, 0x01.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        // Only the low 8 bits of each char are written.
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
