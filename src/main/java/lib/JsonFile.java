/*
 * Binds a JsonObject to a file. An existing file is parsed into the store, and the encoding that
 * parseFile reports is kept. A new file defaults to UTF-8. save writes the entries back in that
 * encoding, or deletes the file when there are none.
 */
package lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import lombok.SneakyThrows;

// json読み込み再書き込み
public final class JsonFile extends JsonObject{
	private final File file;
	private String encoding;
	public JsonFile(ObjectMap map,File f){
		// Passing null makes JsonObject create a fresh ObjectMap.
		super(map);
		file=f;
		if(file.exists())
			detectEncoding();
		else
			encoding="UTF-8";
	}
	public JsonFile(File f){
		this(null,f);
	}
	public JsonFile detectEncoding(){
		encoding=Json.parseFile(file,store,true);
		return this;
	}
	//文字列出力
	@SneakyThrows
	private synchronized void writeToFile(int tab){
		try(FileOutputStream out=new FileOutputStream(file)){
			PathUtils.writeBom(encoding,out);
			try(Writer stream=new OutputStreamWriter(out,encoding)){
				writeTo(stream,true,tab);
			}
		}
	}
	//書き込み（空ならファイル削除）
	public final void save(int tab){
		if(isEmpty())
			file.delete();
		else
			writeToFile(tab);
	}
}
