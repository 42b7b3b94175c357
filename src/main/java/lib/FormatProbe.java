/*
 * Builds a page that shows each child stream of a media source as a check box, followed by a
 * separator and a grid of shared codec options. It later reads that page back into an
 * EncoderSettings object. probeStreamInfo scans the leading check boxes, then reads grid rows at
 * fixed offsets from linepos, so it depends on the layout that attach and CodecOptionsPage
 * produce. When no extension is set, it derives one from a codec id, opening the input with FFmpeg
 * if needed and scanning the registered muxers. attachWithParent runs that read and submits the
 * settings as a SubtitleExtractTask.
 */
package lib;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avformat.AVOutputFormat;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.javacpp.Pointer;

public final class FormatProbe extends GraphBuilder {
    /**
     * One listener instance holding no fields is registered on every check box that attach
     * creates.
     */
    private static final StreamOptionCallback handler=new StreamOptionCallback();

    @Override
    final int getType(){
        return 10011;
    }

    @Override
    final void attach(Cell root, MessageController host, MediaStream source){
        root.layout=new FlowLayout((byte)16);

        LocalizedResources strings=host.strings;
        MediaStream src=source;

        // selectedOffset records the row of the box whose stream is the source itself, so that box
        // can be pre-checked; it stays -1 if no child is the source.
        int selectedOffset=-1,i=0;
        Chainable<MediaStream> list=src.children;
        for(int n=list.size();i<n;++i){
            MediaStream ms=list.get(i);
            CheckBox checkBox=new CheckBox();
            String codecType;
            // The label starts with the localized stream kind chosen by the type char, then a
            // localized word, the stream index and the second label; other type chars fall back to
            // a generic kind.
            switch (ms.getCodecType()){
                case 's':codecType=strings.getString(203,null);break;
                case 'a':codecType=strings.getString(202,null);break;
                case 'v':codecType=strings.getString(201,null);break;
                default:codecType=strings.getString(206,null);
            }
            codecType+=" "+strings.getString(500,null)+" "+ms.index+" "+ms.getLabel2();
            checkBox.setText(codecType,true,true);
            // probeStreamInfo copies this tag (stream index, type char, language) into the
            // settings header.
            checkBox.tag=new Triple<>(ms.streamIndex,ms.getCodecType(),ms.languageCode);
            checkBox.createItem(handler,0);
            root.add(checkBox,-1);
            if(ms==src) selectedOffset=root.childCount()-1;
        }

        // This box is fetched now but checked only at the end, after the option grid and its
        // handlers are in place.
        CheckBox dup=(CheckBox) root.childAt(selectedOffset);
        root.add(new Separator(1),-1);
        FocusContainer cellCommon=new FocusContainer();
        root.add(cellCommon,-1);
        cellCommon.layout=new GridLayout();

        // Whether this child is present (non-null) switches the three builder calls below between
        // two variants.
        ArchiveItem archive=(ArchiveItem)AbstractMediaNode.findChild(source,118,false);
        CodecOptionsPage.appendDisplayItems(cellCommon,source,archive,host);
        CodecOptionsPage.appendAudioItems(cellCommon,source,archive!=null,host);
        CodecOptionsPage.applyOptionHandlers(cellCommon,archive!=null);
        dup.setChecked(true);
    }

    /**
     * Reads the page built by attach. The grid must be root's last child, and the check boxes must
     * come first, because the scan stops at the first child that is not a check box. If noAc is
     * set and no box is checked, it throws IllegalArgumentException with a localized message.
     */
    public static EncoderSettings probeStreamInfo(Cell root, int streamListInt, boolean noAc, MessageController host, Environment inputFile, int linepos){
        Cell cellCommon=(Cell) root.childAt(root.childCount()-1);
        GridLayout grid=(GridLayout) cellCommon.layout;
        EncoderSettings encoderSettings=new EncoderSettings();
        Chainable<Triple<Integer,Integer,String>> streamList=encoderSettings.header;
        for(int i=0,len=root.childCount();i<len;++i){
            if(!(root.childAt(i) instanceof CheckBox)) break;
            CheckBox checkBox=(CheckBox)root.childAt(i);
            if(checkBox.checked){
                // A box without a stream in its tag (an option of the convert page) gives the id in
                // its data, with type 0 and no language.
                if(checkBox.tag instanceof Triple)
                    streamList.add((Triple<Integer,Integer,String>)checkBox.tag);
                else streamList.add(new Triple<>((Integer)checkBox.data,0,null));
            }
        }
        if(noAc&&streamList.isEmpty()) throw new IllegalArgumentException(host.strings.getString(1000001,null));
        encoderSettings.outputFile=inputFile.getFile();
        encoderSettings.fileSize=inputFile.size;
        encoderSettings.tempFile=getOutputFile(root,streamListInt);
        IntSize size;
        // readRegion fills width and height. Null means the first block of rows is absent, so
        // linepos moves back by 9 and the second block's offsets start at row 0; for example,
        // linepos 0 becomes -9, and +9 then reads row 0.
        size=ExportHelper.readRegion(cellCommon,host.strings,linepos,new IntSize());
        if(size==null){
            linepos-=9;
        }else {
            encoderSettings.index = size.width;
            encoderSettings.trackIndex= size.height;
            encoderSettings.title=((Label)grid.getChild(1, linepos +2)).getText();
            encoderSettings.duration=(Double)((TextField)grid.getChild(1, linepos +3)).parseValue(0.0d);
            // The selected pair supplies both fields: first becomes channels and second becomes
            // language.
            Pair<Integer,String> selected=(Pair<Integer,String>)((ObjectListOption)grid.getChild(1, linepos +4)).getSelected();
            encoderSettings.language=selected.second;
            encoderSettings.channels=selected.first;
            ObjectListOption option=(ObjectListOption) grid.getChild(1, linepos +5);
            // A disabled option stores -1 in flags to mean that no value was given.
            if(option.enabled){
                encoderSettings.flags=Conversions.parseIntString(option.getText());
                encoderSettings.codec = null;
            }else {
                encoderSettings.flags = -1;
                encoderSettings.codec = null;
            }
            encoderSettings.startTime=(Integer)(((ObjectListOption)grid.getChild(1, linepos +6)).getSelected());
            encoderSettings.bitRate=(Integer)(((TextField)grid.getChild(1, linepos +7)).parseValue(0));
            // With fewer than 12 grid rows there is no second block, so the settings are returned
            // without it and without the extension lookup.
            if(grid.getRowCount()<12) return encoderSettings;
        }
        encoderSettings.sampleRate=(Integer)(((TextField)grid.getChild(1, linepos +9)).parseValue(0));
        encoderSettings.frameCount=(Integer)(((TextField)grid.getChild(1, linepos +10)).parseValue(0));
        Pair<Integer,String> selected=(Pair<Integer,String>)((ObjectListOption)grid.getChild(1, linepos +11)).getSelected();
        encoderSettings.format=selected.second;
        encoderSettings.quality=selected.first;
        ObjectListOption option=(ObjectListOption) grid.getChild(1, linepos +12);
        if(option.enabled){
            encoderSettings.count=Conversions.parseIntString(option.getText());
            encoderSettings.filePath = null;
        }else {
            encoderSettings.count = -1;
            encoderSettings.filePath = null;
        }
        encoderSettings.endTime=(Integer)(((ObjectListOption)grid.getChild(1, linepos +13)).getSelected());
        encoderSettings.position=(Integer)(((TextField)grid.getChild(1, linepos +14)).parseValue(0));
        // When exactly one stream is selected and its type char is 'a' (97), title is cleared so
        // the extension is always derived from the codec.
        if(streamList.size()==1&&streamList.get(0).second==97){
            encoderSettings.title=null;
        }
        if(encoderSettings.title==null){
            int quality=encoderSettings.quality;
            // MIN_VALUE means no codec was picked, so the id comes from the input's first selected
            // stream; an option box of the convert page (type 0) holds no stream, there it is the
            // page's own.
            if(quality==Integer.MIN_VALUE){
                // The file opened here is the input file, because outputFile was set from
                // inputFile. The finally block closes it even if getCodecId throws.
                MediaDemuxer fmt=new MediaDemuxer();
                fmt.open(encoderSettings.outputFile.getPath());
                try{
                    quality= fmt.getCodecId(streamList.get(0).second!=0?streamList.get(0).first:((MediaStream)inputFile).streamIndex);
                }finally{
                    avformat.avformat_close_input(fmt.formatContext);
                }
            }
            // The listed codec ids map directly to fixed extensions; any other id goes to the
            // muxer scan below.
            switch (quality){
                case 65536:
                case 65538:
                case 65544:
                case 65546:
                case 65557:
                case 65569:
                    encoderSettings.title = "wav";
                    break;
                case 86017:
                    encoderSettings.title = "mp3";
                    break;
                case 86021:
                    encoderSettings.title= "oga";
                    break;
                case 86019:
                    encoderSettings.title= "ac3";
                    break;
                case 86076:
                    encoderSettings.title = "opus";
                    break;
                case 86028:
                    encoderSettings.title = "flac";
                    break;
                case 86018:
                    encoderSettings.title = "aac";
                    break;
                default:
                    final Chainable<Pair<String,String>> list=new ObjectList<>();
                    // If no encoder exists for this id, the list stays empty and the extension of
                    // the input file name is used.
                    final AVCodec leg=avcodec.avcodec_find_encoder(quality);
                    if(leg!=null){
                        AVOutputFormat caster;
                        final Pointer opaque=new Pointer();
                        // av_muxer_iterate walks every registered muxer, keeping its position in
                        // the opaque pointer, and returns null when it reaches the end.
                        while((caster=avformat.av_muxer_iterate(opaque))!=null){
                            if(caster.extensions()!=null&&CodecLookup.supportsCodec(caster,leg)){
                                String ext=caster.extensions().getString();
                                int idx;
                                // Only the first extension of a comma-separated list is kept, so
                                // "a,b" becomes "a". Because idx must be greater than 0, a string
                                // with a leading comma is kept whole.
                                if((idx=ext.indexOf(','))>0){
                                    ext=ext.substring(0,idx);
                                }
                                // Only muxers whose default video codec id is 0 or 61 are
                                // considered.
                                if((caster.video_codec()==0||caster.video_codec()==61)){
                                    // Muxers whose default audio codec is this encoder go to the
                                    // front, so list.get(0) prefers them; the others are added in
                                    // iteration order.
                                    if(caster.audio_codec()==leg.id()){
                                        list.insert(0,new Pair<>(ext, caster.name().getString()));
                                    }else list.add(new Pair<>(ext, caster.name().getString()));
                                }
                            }
                        }
                    }
                    if(!list.isEmpty()){
                        encoderSettings.title = list.get(0).first;
                    }
                    else encoderSettings.title= PathUtils.getExtension(encoderSettings.outputFile.getName());
                    break;
            }
        }
        return encoderSettings;
    }

    @Override
    final void attachWithParent(Cell root, MessageController host, MediaStream parent, Action action) {
        // Reads the page with streamListInt 3, requires at least one checked box, and starts at
        // grid row 0.
        EncoderSettings es = probeStreamInfo(root, 3, true, host, parent, 0);
        final String str = host.strings.getString(10011,null)+" "+parent.getFile().getName();
        host.screen.getTopPage().getAudioPanel().controlPanel.submit(SubtitleExtractTask.class, str, new Object[]{es});
    }
}
