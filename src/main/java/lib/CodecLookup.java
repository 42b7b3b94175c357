package lib;

import java.io.IOException;
import java.nio.charset.Charset;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avformat.AVOutputFormat;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerScope;

/**
 * FFmpeg muxer and encoder compatibility checks, and error label extraction.
 */
public final class CodecLookup
{
    public static String describeError(IOException x)
    {
        // Keeps the message up to and including the first "error" found after position 0. For
        // example, "Encoding error: x" gives "Encoding error".
        String msg=x.getMessage();if(msg==null) return "unhandle error"; int i=msg.indexOf("error"); if(i>0) return msg.substring(0,i+5); return "unhandle error";
    }

    public static boolean supportsCodec(final AVOutputFormat f,final AVCodec c)
    {
        // FFmpeg returns 1 for supported and 0 for unsupported. A negative result means it cannot
        // tell, so the check falls back to the muxer's default codec for that media type.
        switch(avformat.avformat_query_codec(f,c.id(),0))
        {
            case 1:
                return true;
            case 0:
                return false;
            default:
                break;
        }
        switch(c.type())
        {
            case avutil.AVMEDIA_TYPE_VIDEO:
                return f.video_codec()==c.id();
            case avutil.AVMEDIA_TYPE_AUDIO:
                return f.audio_codec()==c.id();
            case avutil.AVMEDIA_TYPE_SUBTITLE:
                return f.subtitle_codec()==c.id();
            default:
                return false;
        }
    }
    private static byte matchExtension(final String name,final AVCodec c)
    {
        // Commas on both sides make "mp4" match only a whole entry in a list such as
        // "mov,mp4,m4a".
        String ext=","+name+",";
        Pointer opaque=new Pointer();
        AVOutputFormat f;
        while((f=avformat.av_muxer_iterate(opaque))!=null) if(f.extensions()!=null&&(","+f.extensions().getString()+",").contains(ext))
        {
            // Only the first muxer listing the extension decides; later muxers are never checked.
            if(supportsCodec(f,c)) return 1;
            return 0;
        }
        return -1;
    }
    private static AVCodec findEncoder(final int type,final String name)
    {
        // Lookup by name can return a codec of another media type. In that case the search walks
        // all codecs for an encoder with the same name and the requested type.
        final AVCodec c=avcodec.avcodec_find_encoder_by_name(name); if(c==null) return null;
        if(c.type()==type) return c;
        // The scope releases the native pointers made inside it when the block exits.
        Charset UTF8=Charset.forName("UTF-8");try(PointerScope s=new PointerScope())
        {
            Pointer opaque=new Pointer((Pointer)null); AVCodec c2;
            while((c2=avcodec.av_codec_iterate(opaque))!=null) if(c2.type()==type&&name.equals(c2.name().getString(UTF8))&&avcodec.av_codec_is_encoder(c2)!=0) return c2;
        }
        return null;
    }
    /**
     * Checks whether the first muxer listing the extension can hold the named encoder.
     * 
     * @param name file extension
     * @param encoderName encoder short name
     * @param type media type of the encoder
     * @return 1 if supported, 0 if not, -1 if no muxer lists the extension, -2 if the encoder is not found
     */
     public static byte checkFormatCodec(final String name,final String encoderName,final int type)
    {
        final AVCodec c=findEncoder(type,encoderName); if(c==null) return -2;
        return matchExtension(name,c);
    }
}
