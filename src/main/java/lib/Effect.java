/*
 * Serves as the base type of every effect and as a static registry of the effects that can be
 * offered. loadEffects fills two lists: one of built-in effect classes, and one of script or
 * native-library filters found under the config directory's "effect" folder. addEffectItems turns
 * the entries of both lists into menu buttons. saveTo and loadFrom store an effect as its type id,
 * then its annotated public fields as a key-to-value map, then start time and duration. The option
 * editor runs addControls or buildPanel to build one control per OptionKey field, then
 * syncControls and readControl to write control values back. renderPreview draws a live result
 * over the current surface, and restoreSource puts back the saved surface listener and frame and
 * clears savedBitmap and bitmap.
 */
package lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.Buffer;
import java.util.Arrays;
import java.util.Locale;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Subclasses must supply getTypeId and isActive. The other hooks have defaults: process returns
 * its input, draw and setBuffers do nothing, isEnabled and isRenderable return true, and
 * needsUpdate returns false.
 */
public abstract class Effect
{
   /**
    * Holds Class objects of the built-in effects, in registration order. Every lookup by type id
    * calls newInstance on each class in turn until one matches, so each class needs an accessible
    * no-argument constructor.
    */
   private static QueueList registry = new QueueList();
   /**
    * Holds ready-made instances (script, native-library and optioned filters) built by
    * loadEffects, not classes, so menu building never instantiates them.
    */
   private static QueueList scriptRegistry = new QueueList();
   /**
    * Start of the active window in the units given to isInTimeRange; buildPanel shows it as
    * milliseconds.
    */
   public long startTime = 0;
   /**
    * Length of the active window; 0 makes the window open-ended from startTime.
    */
   public long duration = 0;
   /**
    * Set by setup, copy and renderPreview; getStrings and getContext return null while it is null.
    */
   public Dispatcher host;
   /**
    * Snapshot of the surface taken by renderPreview on its first run for this owner; restoreSource
    * draws it back, releases it and clears it.
    */
   public BitmapFactory bitmap = null;
   /**
    * Listener that addControls took off the surface layer. A non-null value means a preview is in
    * place and restoreSource has work to do.
    */
   private Listener savedBitmap = null;
   
   /**
    * Works in two passes. A 1x1 bitmap exists only to get a painter that can measure. The real
    * bitmap is text width + 2 by line height + 2, which leaves one pixel of margin, and the text
    * is drawn at (1,1). The caller owns the returned bitmap. Example: width 20 and height 14 give
    * a 22x16 bitmap with corner arcs 7 and 5 (22/3 and 16/3).
    */
   public static BitmapFactory renderText(char[] text, int length, int size)
   {
      Font2 font = Loader2.load(null, false, "Monospaced", 0, size);
      BitmapFactory bm;
      Painter g;
      (g = (bm = BitmapFactory.create(1, 1, 0, true)).getFormat()).setFont(font);
      int width = g.measure(text, 0, length) + 2;
      int height = g.getHeight3() + 2;
      // The measuring painter is reset and its bitmap released before the second create, so only
      // the returned bitmap stays alive.
      g.reset();
      bm.release();
      Painter g2;
      (g2 = (bm = BitmapFactory.create(width, height, 0, false)).getFormat()).setFont(font);
      // ~0x00000000 evaluates to -1 (every bit set); the outline and the text use the same color.
      g2.setColor(~0x00000000);
      g2.drawRoundRect(0, 0, width, height, width / 3, height / 3);
      g2.setColor(~0x00000000);
      g2.drawChars(text, 0, length, 1, 1);
      g2.reset();
      return bm;
   }
   
   /**
    * Appends the class. Call order sets the menu order and the lookup order, so when two classes
    * share a type id, the first one registered wins in loadFrom and in a script's "extend" lookup.
    */
   private static void register(Class type)
   {
      registry.offer2(type);
   }
   
   /**
    * Must run before addEffectItems or loadFrom can find anything, since both only search the two
    * lists filled here.
    */
   public static void loadEffects()
   {
      try
      {
         register(MapOptionSetting.class);
         register(PlainFilter.class);
         register(StringOptionSetting.class);
         register(IntFieldRenderer.class);
         register(CodecOption.class);
         register(FFmpegArgsWriter.class);
         register(FrameRateLimiter.class);
         register(SoftKneeCompressor.class);
         register(TileFilter.class);
         register(ColorMatrixFilter.class);
         register(MorphFilter.class);
         register(SizedFilter.class);
         register(BlurFilter.class);
         register(AlphaMaskFilter.class);
         register(RotateEffect.class);
         register(PathCycleEffect.class);
         register(FilterView.class);
         register(FilterEffect.class);
         register(FrameBlendFilter.class);
         register(SmoothingFilter.class);
         register(HslAdjustment.class);
         register(OpacityEffect.class);
         register(PaletteFilter.class);
         register(BlendFilter.class);
         register(HueFilter.class);
         register(FFmpegTextFilter.class);
         register(ChannelVolumeFilter.class);
         register(HistogramSerializer.class);
         register(AudioSpeedFilter.class);
         register(FontFamilyPicker.class);
         register(IndexValuePicker.class);
         // One manager serves every script file; engines are picked per file by extension.
         ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
         Locale locale = Locale.getDefault();
         // Country and language joined by an underscore are passed to each script's meta function;
         // for example, Locale.US gives "US_en".
         String language = locale.getCountry() + "_" + locale.getLanguage();
         String platform = System.getProperty("os.name");
         Effect effect = null;
         File effectDir = new File(JsonConfigLoader.getConfigDirectory(), "effect");
         // Collects the files under effectDir that match ".shell" or ".js" into fileList; each is
         // handled below in list order.
         PatternFilter filter = new PatternFilter(3, true, ".shell", ".js");
         Chainable fileList = new ObjectList();
         PatternFilter.walkFiles(effectDir, filter, fileList);
         fileList.trim();
         int n = fileList.size();
         for (int index = 0; index < n; index++)
         {
            File scriptFile = (File) fileList.get(index);
            // Files ending in ".shell" are JSON descriptors of native libraries; any other
            // collected file is run as a script.
            if (scriptFile.getName().endsWith(".shell"))
            {
               JsonObject meta = new JsonObject();
               // Errors while reading a descriptor are not caught per file, so they reach the
               // outer catch and end the whole load.
               JsonObject.readFile(scriptFile, meta);
               if (meta.getBoolean("enable"))
               {
                  File library;
                  int i;
                  library = null;
                  // The file name is built from the "library" base name, an OS tag, the
                  // lower-cased os.arch and an extension, and is resolved against the descriptor's
                  // folder. For example, "blur" with detection low byte 4 and arch "amd64" gives
                  // "blur-windows-amd64.dll".
                  String libName = PathUtils.normalizeSeparators(meta.getString("library", ""));
                  String arch = System.getProperty("os.arch").toLowerCase(Locale.ENGLISH);
                  String name;
                  scope:
                  {
                     // Only the low byte picks the OS family; the full value separates variants
                     // inside a family (1538 and 2051). Any low byte other than 1 to 4 leaves
                     // library null and leaves the block, so the descriptor is skipped.
                     switch (((i = CpuInfo.detectOperatingSystem()) & 255))
                     {
                        default:
                           library = null;
                           break scope;
                        case 1:
                           name = libName + "-unix-" + arch + ".so";
                           break;
                        case 2:
                           if (i == 1538)
                           {
                              name = libName + "-mac-" + arch + ".so";
                           } else
                           {
                              name = libName + "-bsd-" + arch + ".so";
                           }
                           break;
                        case 3:
                           if (i == 2051)
                           {
                              name = libName + "-android";
                           } else
                           {
                              name = libName + "-linux";
                           }
                           // Both low-byte-3 branches share this suffix; only the tag before it
                           // differs.
                           name += "-" + arch + ".so";
                           break;
                        case 4:
                           name = libName + "-windows-" + arch + ".dll";
                           break;
                     }
                     File scriptDir = scriptFile.getParentFile();
                     File file = new File(scriptDir, name);
                     // Canonicalizing resolves ".." segments (and, on most platforms, symbolic
                     // links), so the ancestor check sees where the file really is.
                     library = file.getCanonicalFile();
                     if (library.canRead())
                     {
                        // native libraries must stay inside the effect directory
                        if (PathUtils.isAncestor(effectDir, library) == false)
                        {
                           // Not caught per file: the outer catch rethrows it, so one library
                           // outside effectDir stops the load of every file after it.
                           throw new SecurityException(library.getAbsolutePath());
                        }
                     } else
                     {
                        // A missing or unreadable library skips the descriptor without an error.
                        library = null;
                     }
                  }
                  if (library != null)
                  {
                     // Only "image" and "audio" are registered, with kind 'i' or 'a'; any other
                     // type, or none, drops the descriptor.
                     switch (meta.getString("type", ""))
                     {
                        case "image":
                           scriptRegistry.offer2(new NativeLibraryFilter(scriptFile, 'i', meta, library));
                           break;
                        case "audio":
                           scriptRegistry.offer2(new NativeLibraryFilter(scriptFile, 'a', meta, library));
                           break;
                     }
                  }
               }
            } else
            {
               // Each script has its own try. Any failure, including an engine that is not
               // Compilable or Invocable, is logged at level 4 and the loop moves on to the next
               // file.
               try (InputStreamReader reader = new InputStreamReader(new FileInputStream(scriptFile), "UTF-8"))
               {
                  ScriptEngine engine;
                  if ((engine = scriptEngineManager.getEngineByExtension(PathUtils.getExtension(scriptFile.getName()))) == null)
                  {
                     // No engine for the extension skips the file; try-with-resources still closes
                     // the reader.
                     continue;
                  }
                  CompiledScript script;
                  (script = ((Compilable) engine).compile(reader)).eval();
                  Invocable invocable = (Invocable) script.getEngine();
                  String meta;
                  // meta must return JSON text as a String; a blank result skips the file.
                  if (CharScanner.isBlank(meta = (String) invocable.invokeFunction("meta", language, platform)) == false)
                  {
                     JsonObject object;
                     if ((object = new JsonObject(meta)).getBoolean("enable"))
                     {
                        int type;
                        // An "extend" that is missing or not positive makes a standalone script
                        // filter chosen by "type". A positive value wraps a fresh instance of the
                        // registered built-in effect with that type id, and nothing is registered
                        // when no built-in has it.
                        if ((type = object.getInt("extend", 0)) <= 0)
                        {
                           switch (object.getString("type", ""))
                           {
                              case "audio":
                                 scriptRegistry.offer2(new ScriptFileFilter(scriptFile, 'a', object, invocable));
                                 break;
                              case "image":
                                 scriptRegistry.offer2(new ScriptFileFilter(scriptFile, 'i', object, invocable));
                                 break;
                           }
                        } else
                        {
                           for (Class clazz : (Iterable<Class>) registry.asIterable())
                           {
                              if ((effect = (Effect) clazz.newInstance()).getTypeId() == type)
                              {
                                 break;
                              }
                              // effect is reset after each miss, so after the loop it is non-null
                              // only when break found a match; this also drops a value left from
                              // an earlier file.
                              effect = null;
                           }
                           if (effect != null)
                           {
                              scriptRegistry.offer2(new OptionedFilter(effect, object, invocable));
                           }
                        }
                     }
                  }
               } catch (Exception error)
               {
                  BaseLogger.log((byte) 4, error);
               }
            }
         }
      } catch (Throwable undeclared)
      {
         // Checked exceptions leave the method unwrapped even though none are declared.
         throw rethrow(undeclared);
      }
   }
   
   /**
    * Scans from the last element down. A match needs both the same runtime class and the same type
    * id. An empty list returns false on the first step, because i goes from 0 to -1.
    */
   private static boolean containsSameEffect(ArrayVector effects, Effect effect)
   {
      int i = effects.size();
      do
      {
         if (--i < 0)
         {
            return false;
         }
      } while (((Effect) effects.get(i)).getClass() != effect.getClass() || ((Effect) effects.get(i)).getTypeId() != effect.getTypeId());
      return true;
   }
   
   /**
    * Offers a fresh instance of each built-in class, then every loaded script or native filter. A
    * non-hidden effect that env.effects already holds is left out; a hidden one is offered even if
    * present. Every candidate must also be active for env's type.
    */
   public static void addEffectItems(LocalizedResources strings, MenuDialog menu, MessageController context, Environment env)
   {
      try
      {
         ArrayVector effects = env.effects;
         int id = env.getType();
         Effect effect = null;
         for (Class clazz : (Iterable<Class>) registry.asIterable())
         {
            // newInstance runs on every menu build, so each button's tag is a new, independent
            // effect.
            if ((effect = (Effect) clazz.newInstance()).isHiddenEffect() == false && containsSameEffect(effects, effect))
            {
               continue;
            }
            if (effect.isActive(id, env) == false)
            {
               continue;
            }
            TextButton button = null;
            button = new TextButton();
            (button).tag = effect;
            button.setText(effect.getName2(strings), true, true);
            button.setTooltip(effect.buildInfo(strings));
            // The item id is the effect's own type id, and the handler gets the effect through the
            // tag.
            button.createItem(context, effect.getTypeId());
            menu.add(button, -1);
         }
         for (Effect scriptedEffect : (Iterable<Effect>) scriptRegistry.asIterable())
         {
            if (scriptedEffect.isHiddenEffect() == false && containsSameEffect(effects, scriptedEffect))
            {
               continue;
            }
            if (scriptedEffect.isActive(id, env) == false)
            {
               continue;
            }
            TextButton button = null;
            button = new TextButton();
            (button).tag = scriptedEffect.getBaseEffect();
            button.setText(scriptedEffect.getName2(strings), true, true);
            button.setTooltip(scriptedEffect.buildInfo(strings));
            // Every script entry uses this same id, so the id alone does not tell them apart; the
            // tag does.
            button.createItem(context, 10000004);
            menu.add(button, -1);
         }
      } catch (Throwable undeclared)
      {
         throw rethrow(undeclared);
      }
   }
   
   /**
    * Returns a separate effect with the same options, startTime and duration. host is assigned by
    * reference, so the copy shares the original's dispatcher.
    */
   public static Effect copy(Effect effect)
   {
      Effect copy;
      try
      {
         // Script and native effects copy themselves in getBaseEffect; the others copy their
         // options.
         copy = effect.getBaseEffect() != effect ? effect.getBaseEffect() : (Effect) LibUtils.copyAnnotatedFields(effect);
      } catch (Throwable undeclared)
      {
         throw rethrow(undeclared);
      }
      copy.startTime = effect.startTime;
      copy.duration = effect.duration;
      copy.host = effect.host;
      return copy;
   }
   
   /**
    * Layout is an int type id followed by writeFields output; loadFrom reads the id first to
    * choose the class.
    */
   public static void saveTo(Effect effect, DataWriter out)
   {
      out.writeInt(effect.getTypeId());
      effect.writeFields(out);
   }
   
   /**
    * Two reserved ids map to the script and native filters, which read their own data. Any other
    * id gets an instance of the first registered class with that id. An unknown id throws
    * NullPointerException with the id as its message, and it leaves unwrapped through rethrow.
    */
   public static Effect loadFrom(DataReader in, String cacheDir, File originalDir)
   {
      try
      {
         int id;
         switch (id = in.readInt())
         {
            case 10000004:
               ScriptFileFilter sef = new ScriptFileFilter();
               sef.readFields(in, cacheDir, originalDir);
               return sef;
            case 10000005:
               NativeLibraryFilter nef = new NativeLibraryFilter();
               nef.readFields(in, cacheDir, originalDir);
               return nef;
         }
         Effect effect = null;
         for (Class clazz : (Iterable<Class>) registry.asIterable())
         {
            if ((effect = (Effect) clazz.newInstance()).getTypeId() == id)
            {
               break;
            }
            effect = null;
         }
         if (effect == null)
         {
            throw new NullPointerException(Integer.toString(id));
         }
         effect.readFields(in, cacheDir, originalDir);
         return effect;
      } catch (Throwable undeclared)
      {
         throw rethrow(undeclared);
      }
   }
   
   public static void init()
   {
   }
   
   /**
    * Is the given effect active at index.
    * 
    * @param effect Effect
    * @param i Filter index
    * @param env Environment data
    * @return active
    */
   protected static boolean isEffectActive(Effect effect, int i, Environment env)
   {
      return effect.isActive(i, env);
   }
   
   /**
    * Is the given effect hidden.
    * 
    * @param effect Effect
    * @return hidden
    */
   protected static boolean isEffectHidden(Effect effect)
   {
      return effect.isHiddenEffect();
   }
   
   /**
    * Get type id of the given effect.
    * 
    * @param effect Effect
    * @return id
    */
   protected static int getTypeIdOf(Effect effect)
   {
      return effect.getTypeId();
   }
   
   /**
    * Get effect type id.
    * 
    * @return id
    */
   protected abstract int getTypeId();
   
   /**
    * Get base effect.
    * 
    * @return base effect
    */
   protected Effect getBaseEffect() throws IllegalAccessException, InstantiationException
   {
      return this;
   }
   
   /**
    * Is the effect active at index.
    * 
    * @param i Filter index
    * @param env Environment data
    * @return active
    */
   protected abstract boolean isActive(int i, Environment env);
   
   /**
    * Is the effect active at index.
    * 
    * @param i Filter index
    * @return active
    */
   public boolean isActiveFor(int i)
   {
      // Passes a null Environment, so isActive implementations must accept null.
      return this.isActive(i, null);
   }
   
   /**
    * Is the effect inactive for kinds 99, 102 and 112.
    * 
    * @return hidden
    */
   protected boolean isHiddenEffect()
   {
      // Exactly the negation of isSpecial, which tests the same three kinds joined by OR.
      return isActiveFor(99) == false && isActiveFor(102) == false && isActiveFor(112) == false;
   }
   
   /**
    * Is enabled effect.
    * 
    * @return enable
    */
   public boolean isEnabled()
   {
      return true;
   }
   
   /**
    * Is special effect.
    * 
    * @return special
    */
   protected boolean isSpecial()
   {
      return isActiveFor(99) == true || isActiveFor(102) == true || isActiveFor(112) == true;
   }
   
   /**
    * Is valid time range.
    * 
    * @param t playback time
    * @return valid
    */
   public final boolean isInTimeRange(long t)
   {
      // With duration 0 the window has no end: for start 1000, t = 5000 gives true and t = 999
      // gives false.
      if (this.duration == 0)
      {
         return t >= this.startTime;
      }
      return MathUtil.inRange(t, this.startTime, this.startTime + this.duration);
   }
   
   /**
    * Draw hook; does nothing by default.
    * 
    * @param g Frame grabber
    * @param h Control state
    */
   public void draw(LoopingFrameGrabber g, int h)
   {
      
   }
   
   /**
    * Process effect via buffer; returns the input unchanged by default.
    * 
    * @param t playback time
    * @param dur frame duration
    * @param streams Input image buffer
    * @param width Image width
    * @param height Image height
    * @param scroll Image scroll
    * @return Processed output
    */
   public BitmapFactory process(long t, long dur, BitmapFactory streams, int width, int height, int[] scroll)
   {
      // Returning the same object is what lets renderPreview see that nothing new was allocated
      // and skip the extra release.
      return streams;
   }
   
   /**
    * Is renderable effect.
    * 
    * @return valid
    */
   public boolean isRenderable()
   {
      return true;
   }
   
   /**
    * Is animatable effect.
    * 
    * @param t playback time
    * @return updating
    */
   public boolean needsUpdate(long t)
   {
      return false;
   }
   
   /**
    * Set I/O buffers.
    * 
    * @param buffers Buffers
    */
   public void setBuffers(Buffer[] buffers)
   {
      
   }
   
   /**
    * Resolve a stored file value; other values pass through.
    * 
    * @param host Cache directory
    * @param owner Original file object
    * @param v Stored value
    * @return Resolved value
    */
   private static Object resolveFile(String host, File owner, Object v)
   {
      // Only File values go through resolveMissingFile with the cache dir and the original dir;
      // every other value comes back as it was.
      if (v != null && v instanceof File)
      {
         return Project.resolveMissingFile(host, owner, ((File) v));
      }
      return v;
   }
   
   /**
    * Write values to output.
    * 
    * @param out Outgoing destination
    */
   protected void writeFields(DataWriter out)
   {
      // Gathers every public field, inherited ones included, keyed by its OptionKey id or else its
      // Setting index. Both kinds share one key space, so a repeated key of either kind throws. A
      // field carrying both annotations is stored under its OptionKey id only. Start and duration
      // follow the map, in the order readFields expects.
      try
      {
         Field[] fields = this.getClass().getFields();
         ArrayMap list = new ArrayMap();
         OptionKey option;
         Setting p;
         for (Field field : fields)
         {
            if ((option = field.getAnnotation(OptionKey.class)) != null)
            {
               if (list.contains(option.id()))
               {
                  throw new UnsupportedOperationException(Integer.toString(option.id()));
               }
               list.putChained(option.id(), field.get(this));
            } else if ((p = field.getAnnotation(Setting.class)) != null)
            {
               if (list.contains(p.index()))
               {
                  throw new UnsupportedOperationException(Integer.toString(p.index()));
               }
               list.putChained(p.index(), field.get(this));
            }
         }
         out.writeBiMap(list);
         out.writeLong(this.startTime);
         out.writeLong(this.duration);
      } catch (Throwable undeclared)
      {
         throw rethrow(undeclared);
      }
   }
   
   /**
    * Load values from input.
    * 
    * @param in Incoming source
    * @param host Cache directory
    * @param owner Original file object
    */
   protected void readFields(DataReader in, String host, File owner) throws IllegalAccessException
   {
      ArrayMap list;
      Field[] fields = this.getClass().getFields();
      // A field whose key is absent from the stored map keeps the value the constructor gave it;
      // stored keys with no matching field are ignored.
      list = in.readBiMap((ArrayMap) null, -1, -1);
      OptionKey option;
      Setting p;
      int i;
      for (Field field : fields)
      {
         // OptionKey fields go through setMappedField and Setting fields through setFieldValue, so
         // a subclass can override either conversion on its own.
         if ((option = field.getAnnotation(OptionKey.class)) != null && (i = list.indexOf(option.id())) >= 0)
         {
            this.setMappedField(field, option, resolveFile(host, owner, list.valueAt(i)));
         } else if ((p = field.getAnnotation(Setting.class)) != null && (i = list.indexOf(p.index())) >= 0)
         {
            this.setFieldValue(field, p, resolveFile(host, owner, list.valueAt(i)));
         }
      }
      // Must be read after the map, mirroring writeFields.
      this.startTime = in.readLong();
      this.duration = in.readLong();
   }
   
   /**
    * Set field value.
    * 
    * @param field Field
    * @param o Value
    */
   public void setFieldValue(Field field, Setting p, Object o) throws IllegalAccessException
   {
      // An array of arrays comes back from the file as Object[]; its rows go back into the
      // field's type, such as float[][].
      if (o instanceof Object[] && field.getType().isInstance(o) == false)
      {
         // Example: a float[][] field whose stored value comes back as an Object[] of two float[]
         // rows becomes a float[][] of length 2.
         o = Arrays.copyOf((Object[]) o, ((Object[]) o).length, (Class) field.getType());
      }
      field.set(this, o);
   }
   
   /**
    * Set field value.
    * 
    * @param field Field
    * @param o Value
    */
   public void setMappedField(Field field, OptionKey p, Object o) throws IllegalAccessException
   {
      field.set(this, o);
   }
   
   /**
    * Gives the effect a host of its own on the controller: a dispatcher over a dialog that the
    * controller owns, through which getStrings and getContext reach the controller.
    * 
    * @param context Application context
    */
   public void setup(MessageController context)
   {
      // Each call replaces host with a new dispatcher, and the one held before is dropped.
      Dispatcher dispatcher = new Dispatcher();
      dispatcher.shown = new ShownHandler(context, this);
      this.host = dispatcher;
   }
   
   /**
    * Get localized resources.
    * 
    * @return Resources
    */
   protected final LocalizedResources getStrings()
   {
      if (this.host == null)
      {
         return null;
      }
      return this.host.shown.owner.strings;
   }
   
   /**
    * Get application context.
    * 
    * @return Context
    */
   protected final MessageController getContext()
   {
      if (this.host == null)
      {
         return null;
      }
      return this.host.shown.owner;
   }
   
   /**
    * Get effect name.
    * 
    * @return Name
    */
   public String getName2(LocalizedResources strings)
   {
      // String ids follow the type id: the name uses the id and the description uses id + 1
      // (getDescription), so each type id takes two consecutive string ids; for example, 500 and
      // 501.
      return strings.getString(getTypeId(), null);
   }
   
   /**
    * Get effect info.
    * 
    * @param strings Localized Resources
    * @return Info
    */
   protected String getDescription(LocalizedResources strings)
   {
      return strings.getString(getTypeId() + 1, null);
   }
   
   /**
    * Build info string.
    * 
    * @param strings Localized Resources
    * @return Info
    */
   private String buildInfo(LocalizedResources strings)
   {
      // Builds two lines of labelled values and then the description. The image-based and hidden
      // flags print string 1201 when true and 1202 when false, the same pair the boolean toggle in
      // createControl uses.
      TextBuffer sb = new TextBuffer(512);
      sb.appendString(strings.getString(1206, null)).appendString(": ");
      sb.appendString(getFirstLabel(strings)).appendString(", ");
      sb.appendString(strings.getString(1215, null)).appendString(": ");
      sb.appendString(getSecondLabel(strings)).appendRepeated('\n', 1);
      sb.appendString(strings.getString(10000007, null)).appendString(": ");
      sb.appendString(this.isImageBased() == true ? strings.getString(1201, null) : strings.getString(1202, null));
      sb.appendString(", ");
      sb.appendString(strings.getString(10000008, null)).appendString(": ");
      sb.appendString(this.isHiddenEffect() == true ? strings.getString(1201, null) : strings.getString(1202, null));
      sb.appendRepeated('\n', 1);
      sb.appendString(this.getDescription(strings));
      return sb.toString();
   }
   
   /**
    * Get first info value.
    * 
    * @param strings Localized Resources
    * @return Description
    */
   protected String getFirstLabel(LocalizedResources strings)
   {
      return strings.getString(10000001, null);
   }
   
   /**
    * Get second info value.
    * 
    * @param strings Localized Resources
    * @return Description
    */
   protected String getSecondLabel(LocalizedResources strings)
   {
      return strings.getString(10000003, null);
   }
   
   /**
    * Get field value into text.
    * 
    * @param field Field
    * @param sb TextBuffer
    * @param obj Object
    */
   public void appendFieldValue(Field field, TextBuffer sb, Object obj, LocalizedResources strings, OptionKey key)
   {
      // String fields are appended as they are, and plain int fields as numbers. An int field with
      // TypeRef is shown as the localized name of the matching constant. Every other type goes
      // through String.valueOf.
      try
      {
         if (field.getType() == String.class)
         {
            sb.appendString((String) field.get(obj));
            return;
         } else if (field.getType() == int.class)
         {
            TypeRef t = field.getAnnotation(TypeRef.class);
            OptionKey k;
            if (t == null)
            {
               sb.appendInt(((Integer) field.get(obj)).intValue());
               return;
            }
            Class owner = t.value();
            int target = (Integer) field.get(obj);
            k = null;
            loop:
            {
               // Looks at the OptionKey-annotated fields of the referenced class, read as static
               // constants, for one equal to the field's value. For example, value 2 and a
               // constant 2 annotated with id 700 append string 700.
               for (Field f : owner.getFields())
               {
                  OptionKey e;
                  if ((e = f.getAnnotation(OptionKey.class)) != null)
                  {
                     if (target == ((Integer) f.get(owner)).intValue())
                     {
                        k = e;
                        break loop;
                     }
                  }
               }
               k = null;
            }
            sb.appendString(strings.getString(k.id(), null));
            return;
         }
         sb.appendString(String.valueOf(field.get(obj)));
      } catch (Throwable undeclared)
      {
         throw rethrow(undeclared);
      }
   }
   
   /**
    * Get info string.
    * 
    * @param env Environment data
    * @param strings Localized Resources
    * @param sb TextBuffer
    * @return Info
    */
   public String toText(Environment env, LocalizedResources strings, TextBuffer sb)
   {
      // Writes the name line, the info block, a blank line, then one "label: value" line per
      // OptionKey field in getFields order. Text already in sb is part of the returned string.
      sb.appendString(this.getName2(strings)).appendRepeated('\n', 1);
      sb.appendString(this.buildInfo(strings)).appendRepeated('\n', 1);
      sb.appendRepeated('\n', 1);
      OptionKey option;
      for (Field field : this.getClass().getFields())
      {
         if ((option = field.getAnnotation(OptionKey.class)) != null)
         {
            sb.appendString(strings.getString(option.id(), null));
            sb.appendString(": ");
            this.appendFieldValue(field, sb, this, strings, option);
            sb.appendRepeated('\n', 1);
         }
      }
      // The last character is always a newline, so this removes only the trailing line break.
      sb.setLength(sb.length - 1);
      return sb.toString();
   }
   
   /**
    * Render text image.
    * 
    * @param strings Localized Resources
    * @param env Environment data
    * @return Text bitmap
    */
   public final BitmapFactory renderLabel(LocalizedResources strings, Environment env)
   {
      String name = this.getName2(strings);
      char[] text = name.toCharArray();
      int length = 0;
      // Keeps the upper-case first letters of space-separated words, written over the front of the
      // array. Writes never overtake reads, since length never exceeds next. Example: "Color
      // Matrix" gives "CM", "Hue" gives "H", and "blur" or a name starting with a non-letter gives
      // an empty label.
      if (CharClasses.isAsciiLetter(text[0]))
      {
         // collect the upper-case initials of the words
         int next = 0;
         do
         {
            if (text[next] >= 'A' && text[next] <= 'Z')
            {
               text[length] = text[next];
               length++;
            }
            if ((next = ArrayUtils.indexOf(text, next, text.length, ' ')) < 0)
            {
               break;
            }
            next++;
         } while (true);
      }
      // At most two initials are drawn.
      return renderText(text, MathUtil.min(2, length), env.settings.fontSize);
   }
   
   private static byte getUnitKind(IntRange r)
   {
      if (r == null)
      {
         return 0;
      }
      // Maps the annotation's kind and sign to a TextField kind. Kind 1 gives 1, or 4 when the
      // minimum is negative. Kind 2 gives 3, or 5 when negative. Anything else, or no
      // annotation, gives 0.
      switch (r.kind())
      {
         case 1:
            if (r.min() < 0)
            {
               return 4;
            } else
            {
               return 1;
            }
         case 2:
            if (r.min() < 0)
            {
               return 5;
            } else
            {
               return 3;
            }
         default:
            return 0;
      }
   }
   
   /**
    * Is image based filter.
    * 
    * @return image based
    */
   protected boolean isImageBased()
   {
      // Means active for kind 105. addControls uses it to decide whether to take over the surface
      // for a live preview.
      return this.isActiveFor(105);
   }
   
   /**
    * Create control component
    * 
    * @param strings Localized Resources
    * @param key Option Key
    * @param field Field
    * @param obj Field value
    * @param env Environment data
    * @param context Application context
    * @return Option component
    */
   public Action createControl(LocalizedResources strings, OptionKey key, Field field, Object obj, Environment env, MessageController context) throws IllegalAccessException
   {
      // Picks a control from the field type. Integer types get a list of a TypeRef class's
      // constants, a slider for small non-negative ranges, or else a text field. Floating types
      // get a text field, booleans a toggle, File a file picker, and String a text field. Any
      // other type throws UnsupportedOperationException naming it.
      Action returnValue = null;
      Class typeId;
      if ((typeId = field.getType()) == byte.class || typeId == short.class || typeId == int.class || typeId == long.class)
      {
         Action component = null;
         IntRange range = field.getAnnotation(IntRange.class);
         TypeRef types;
         long value = ((Number) obj).longValue();
         if ((types = field.getAnnotation(TypeRef.class)) != null)
         {
            ObjectListOption combo = new ObjectListOption();
            component = combo;
            for (Field f : types.value().getFields())
            {
               if (Modifier.isStatic(f.getModifiers()))
               {
                  OptionKey e;
                  if ((e = f.getAnnotation(OptionKey.class)) != null)
                  {
                     combo.addOption(strings.getString(e.id(), null), strings.getString(e.labelId(), null), true, f.get(null));
                     // Boxed equals also needs the box types to match, so an int field only
                     // selects an int (Integer) constant, never a long one.
                     if (f.get(null).equals(obj))
                     {
                        // The entry just added is selected because getItemCount - 1 is its index.
                        combo.setSelectedIndex(combo.getItemCount() - 1, false, false);
                     }
                  }
               }
            }
            if (key.labelId() > 0)
            {
               component.setTooltip(strings.getString(key.labelId(), null));
            }
         } else if (range != null && range.min() >= 0 && (range.max() - range.min()) / range.step() <= 24)
         {
            BoundedSliderNumber slider;
            ((PercentBar) (slider = new BoundedSliderNumber()).setMinimum(range.min()).setMaximum(range.max())).step = range.step();
            slider.setValue(value);
            component = slider;
            if (key.labelId() > 0)
            {
               component.setTooltip(strings.getString(key.labelId(), null));
            }
         } else
         {
            TextField text = new TextField(getUnitKind(range), (byte) 0);
            component = text;
            text.setText(Long.toString(value), true, true);
            if (key.labelId() > 0)
            {
               component.setTooltip(strings.getString(key.labelId(), null));
            }
         }
         returnValue = component;
      } else if (typeId == float.class || typeId == double.class)
      {
         TextField component = null;
         IntRange range = field.getAnnotation(IntRange.class);
         component = new TextField(getUnitKind(range), (byte) 0);
         component.setText(String.valueOf(obj), true, true);
         if (key.labelId() > 0)
         {
            component.setTooltip(strings.getString(key.labelId(), null));
         }
         returnValue = component;
      } else if (typeId == boolean.class)
      {
         ToggleLabel component = null;
         component = new ToggleLabel(strings.getString(1201, null), strings.getString(1202, null));
         component.setChecked(((Boolean) obj).booleanValue());
         if (key.labelId() > 0)
         {
            component.setTooltip(strings.getString(key.labelId(), null));
         }
         returnValue = component;
      } else if (typeId == File.class)
      {
         FileTextField component = null;
         PatternFilter filter;
         StringRef type = field.getAnnotation(StringRef.class);
         if (type == null)
         {
            filter = null;
         } else
         {
            // The StringRef value is a comma-separated list of patterns for the picker's filter;
            // without it no filter is used.
            filter = new PatternFilter(3, true, type.value().split(","));
         }
         component = new FileTextField(0, strings.getString(key.labelId(), null), filter);
         if (obj != null)
         {
            component.selectFile(((File) obj));
         }
         // The tooltip is always the picker's title, which is built from the option's labelId even
         // when that id is not positive.
         component.setTooltip(component.title);
         returnValue = component;
      } else if (typeId == String.class)
      {
         TextField component = null;
         component = new TextField();
         component.setText(((String) obj), true, true);
         if (key.labelId() > 0)
         {
            component.setTooltip(strings.getString(key.labelId(), null));
         }
         returnValue = component;
      } else
      {
         throw new UnsupportedOperationException(typeId.getName());
      }
      return (Action) returnValue;
   }
   
   /**
    * Add option controls.
    * 
    * @param strings Localized Resources
    * @param group Focusable group
    * @param grid GridLayout
    * @param env Environment data
    * @param context Application context
    */
   public void addControls(LocalizedResources strings, FocusContainer group, GridLayout grid, Environment env, MessageController context)
   {
      try
      {
         // An image-based effect, opened while the control layer is inactive, takes over the
         // preview surface: the layer's listener is saved in savedBitmap and replaced with one
         // bound to this effect. restoreSource undoes it.
         boolean isRestoredAction = this.isImageBased() == true && context.commands.getTopPage().getSlot().view.getController().getControlLayer().active == false;
         if (isRestoredAction == true)
         {
            ContainerNode surface;
            if ((surface = context.commands.getTopPage().getSlot().view.getSurface().getSecondLayer()) instanceof ShowLayer)
            {
               ShowLayer layer = (ShowLayer) surface;
               this.savedBitmap = layer.listener;
               layer.listener = new NullVisitorA(this);
            } else if (surface instanceof ShowLayerWithFps)
            {
               ShowLayerWithFps layer = (ShowLayerWithFps) surface;
               this.savedBitmap = layer.listener;
               layer.listener = new NullVisitorB(this);
            }
         }
         OptionKey option;
         Field[] fields = this.getClass().getFields();
         // Rows follow FieldOrderComparator, not getFields order.
         ArrayUtils.sortObjects(fields, new FieldOrderComparator());
         int row = 0;
         for (Field field : fields)
         {
            if ((option = field.getAnnotation(OptionKey.class)) != null)
            {
               Object object = field.get(this);
               Action component;
               if ((component = this.createControl(strings, option, field, object, env, context)) == null)
               {
                  continue;
               }
               // syncControls finds this control again by this exact annotation object.
               component.tag = option;
               if (isRestoredAction)
               {
                  if (this.isImageBased() == false)
                  {
                     // isRestoredAction was only set for an image-based effect, so this throws
                     // only if isImageBased answers differently on a later call.
                     throw new UnsupportedOperationException();
                  }
                  ListenerGroup combo = new ListenerGroup();
                  component.withListeners(combo);
                  // Each control of a previewed effect gets an ActionRunner through a
                  // ListenerGroup; onEvent looks for that listener type when it chooses a control
                  // to press.
                  combo.addListener(new ActionRunner(this, group, env, context));
               }
               TextLabel label = new TextLabel();
               // An option id of 0 labels the row with the effect's own name.
               if (option.id() == 0)
               {
                  label.setText(this.getName2(strings), true, true);
               } else
               {
                  label.setText(strings.getString(option.id(), null), true, true);
               }
               // Label goes in column 0 and control in column 1, one row per option.
               group.add(grid.setChild(0, row, label), -1);
               group.add(grid.setChild(1, row, component), -1);
               row++;
            }
         }
      } catch (Throwable undeclared)
      {
         throw rethrow(undeclared);
      }
   }
   
   /**
    * Build control panel.
    * 
    * @param strings Localized Resources
    * @param group Focusable group
    * @param grid GridLayout
    * @param env Environment data
    * @param context Application context
    */
   public final void buildPanel(LocalizedResources strings, ShownHandler group, GridLayout grid, Environment env, MessageController context)
   {
      TextLabel label;
      // After the option rows it adds a separator row across both columns, then a start-time row
      // and a duration row, each a label in column 0 and a TimeField in column 1.
      this.addControls(strings, group, grid, env, context);
      group.add(grid.setChild(0, grid.getRowCount(), new Separator(1)), -1);
      group.add(grid.setChild(1, grid.getRowCount() - 1, new Separator(1)), -1);
      grid.getChild(0, grid.getRowCount() - 1).style.setMargin(4, 4, 1, 1, false);
      // The right separator takes the left one's margins, so the two halves match.
      grid.getChild(1, grid.getRowCount() - 1).style.copyFrom(grid.getChild(0, grid.getRowCount() - 1).style);
      label = new TextLabel().setText(strings.getString(10000013, null), true, true);
      grid.addChild(0, label);
      group.add(label, -1);
      group.add(grid.setChild(1, grid.getRowCount() - 1, new TimeField().setSeparator(strings.getString(10000014, null)).setMillis(this.startTime, false)), -1);
      label = new TextLabel().setText(strings.getString(10000015, null), true, true);
      grid.addChild(0, label);
      group.add(label, -1);
      group.add(grid.setChild(1, grid.getRowCount() - 1, new TimeField().setSeparator(strings.getString(10000016, null)).setMillis(this.duration, false)), -1);
      // For a special effect the time fields are disabled; getRowCount - 1 is the duration row and
      // getRowCount - 2 the start row.
      if (this.isSpecial())
      {
         grid.getChild(1, grid.getRowCount() - 1).setEnabled(false, false, false);
         grid.getChild(1, grid.getRowCount() - 2).setEnabled(false, false, false);
      }
   }
   
   /**
    * Read control value into object.
    * 
    * @param key Option Key
    * @param type Field type
    * @param control Control component
    * @param field Field
    * @param obj Field value
    */
   public void readControl(OptionKey key, Class type, Action control, Field field, Object obj)
   {
      try
      {
         // A disabled control leaves its field unchanged.
         if (control.enabled == false)
         {
            return;
         }
         // The instanceof checks run in this order, so a control of more than one of these types
         // is read by the first check it passes.
         if (type == int.class || type == byte.class || type == short.class || type == float.class || type == long.class || type == double.class)
         {
            double v, min, max;
            if (control instanceof ObjectListOption)
            {
               // The selected object is the constant's value from createControl, stored as it is,
               // so its box type must fit the field.
               field.set(obj, ((ObjectListOption) control).getSelected());
            } else if (control instanceof ValueNode)
            {
               field.set(obj, Conversions.coerce(Integer.valueOf(((ValueNode) control).getValue()), type, 0));
            } else if (control instanceof SliderNumber)
            {
               field.set(obj, Conversions.coerce(Long.valueOf(((SliderNumber) control).value), type, 0));
            } else if (control instanceof Label)
            {
               IntRange range = field.getAnnotation(IntRange.class);
               if (range == null)
               {
                  field.set(obj, Conversions.coerce(((Label) control).getText(), type, 0));
               } else
               {
                  // The text is parsed with 0 as the fallback and clamped to the range. For
                  // 0..100, "250" stores 100, and unreadable text stores 0.
                  v = Conversions.doubleOr(((Label) control).getText(), 0);
                  min = range.min();
                  max = range.max();
                  field.set(obj, Conversions.coerce(Double.valueOf(v < min ? min : (v > max ? max : v)), type, range.min()));
               }
            }
         } else if (type == boolean.class)
         {
            if (control instanceof Flagged)
            {
               field.set(obj, ((Flagged) control).isChecked());
            }
         } else if (type == File.class)
         {
            String text;
            if (control instanceof FileTextField)
            {
               field.set(obj, ((FileTextField) control).file);
            } else if (control instanceof Label)
            {
               // Blank text stores null rather than a File with an empty path.
               if (CharScanner.isBlank(text = ((Label) control).getText()) == false)
               {
                  field.set(obj, new File(text));
               } else
               {
                  field.set(obj, null);
               }
            }
         } else if (type == String.class)
         {
            if (control instanceof Label)
            {
               field.set(obj, ((Label) control).getText());
            }
         }
      } catch (Throwable undeclared)
      {
         throw rethrow(undeclared);
      }
   }
   
   /**
    * Read values from controls.
    * 
    * @param cell Layout controls
    * @param env Environment data
    * @param context Application context
    */
   public void syncControls(Cell cell, Environment env, MessageController context, boolean updateUI)
   {
      // Only the direct children of cell are searched, once per OptionKey field.
      int count = cell.childCount();
      Widget child;
      OptionKey option;
      for (Field field : this.getClass().getFields())
      {
         if ((option = field.getAnnotation(OptionKey.class)) != null)
         {
            for (int i = 0; i < count; i++)
            {
               if ((child = cell.childAt(i)) instanceof Action)
               {
                  // Controls are matched to fields by reference identity with the annotation
                  // stored in Action.tag by addControls, not by id. A control built without that
                  // assignment is never read back.
                  if (option == ((Action) child).tag)
                  {
                     this.readControl(option, field.getType(), ((Action) child), field, this);
                     break;
                  }
               }
            }
         }
      }
   }
   
   /**
    * Release source preview.
    * 
    * @param context Application context
    */
   public final void restoreSource(MessageController context)
   {
      // Returns at once when no preview is in place, so calling it twice, or for an effect that
      // never took over the surface, does nothing.
      if (this.savedBitmap == null)
      {
         return;
      }
      ContainerNode surface;
      Painter g;
      BitmapFactory bm;
      // The second layer must be an ImageWidget holding a bitmap; the cast fails otherwise.
      g = (bm = (BitmapFactory) ((ImageWidget) (surface = context.commands.getTopPage().getSlot().view.getSurface().getSecondLayer())).image).getFormat();
      // Only a preview drew over the frame; without one the frame is left as it is.
      if (this.bitmap != null)
      {
         // The frame is cleared to the loader's background color before the snapshot is drawn
         // back, so no preview pixels stay where the snapshot is transparent.
         g.fillRect(context.fileLoader.backgroundColor, 0, 0, bm.width(), bm.height());
         g.drawImage(this.bitmap, 0, 0);
         this.bitmap.release();
         this.bitmap = null;
      }
      g.reset();
      if (surface instanceof ShowLayer)
      {
         ((ShowLayer) surface).listener = this.savedBitmap;
      } else if (surface instanceof ShowLayerWithFps)
      {
         ((ShowLayerWithFps) surface).listener = this.savedBitmap;
      }
      ((ImageWidget) surface).refresh();
      // Cleared last, so an exception in the lines above leaves the saved listener in place.
      this.savedBitmap = null;
   }
   
   /**
    * Handle effect event.
    * 
    * @param type Event type
    * @param panel Panel component
    * @param context Application context
    */
   public void onEvent(int type, MenuDialog panel, MessageController context)
   {
      // Event types -50 and -49 press the first column-1 control that has a ListenerGroup listener
      // and is a TextField. Every other type ends the preview through restoreSource.
      switch (type)
      {
         case -50:
         case -49:
            GridLayout grid = (GridLayout) panel.layout;
            int count = grid.getRowCount();
            for (int i = 0; i < count; i++)
            {
               if (grid.getChild(1, i) instanceof Action)
               {
                  Action control = (Action) grid.getChild(1, i);
                  if ((control.listener != null ? ListenerGroup.class.isAssignableFrom(control.listener.getClass()) : false) && control instanceof TextField)
                  {
                     ((TextButton) control).onPress(0, -1, -1);
                     break;
                  }
               }
            }
            break;
         default:
            this.restoreSource(context);
            break;
      }
   }
   
   /**
    * Render a live preview of the effect over the current surface.
    * 
    * @param owner Effect that keeps the saved background
    * @param source Effect whose settings are previewed
    * @param group Focusable group holding the controls
    * @param env Environment data
    * @param context Application context
    */
   static void renderPreview(Effect owner, Effect source, FocusContainer group, Environment env, MessageController context)
   {
      // Works on a copy, so reading control values into it leaves source unchanged.
      Effect preview;
      (preview = copy(source)).host = (Dispatcher) context.commands.getTopPage().getSlot().view.getController().dispatcher;
      preview.syncControls(group, env, context, true);
      FrameSlot slot;
      // Input is the second-layer image of the slot's source view, scaled to the canvas size for
      // ArchiveItem or to the measured size for PlainItem. Any other Environment throws.
      BitmapFactory input = (BitmapFactory) ((ImageWidget) (slot = context.commands.getTopPage().getSlot()).getSource().getSurface().getSecondLayer()).image;
      BitmapFactory scaled;
      if (env instanceof ArchiveItem)
      {
         ArchiveItem canvas = (ArchiveItem) env;
         if (input == null)
         {
            // With no input image, an ArchiveItem preview starts from a blank bitmap of the canvas
            // size; the PlainItem path has no such fallback and needs an input.
            scaled = BitmapFactory.create(canvas.width, canvas.height, 256, true);
         } else
         {
            scaled = ImageScaler.createScaled(input, 256, true, 3, 1, 0, 0, input.width(), input.height(), canvas.width, canvas.height);
         }
      } else
      {
         if (!(env instanceof PlainItem))
         {
            throw new UnsupportedOperationException(String.valueOf(env.getType()));
         }
         IntSize size = ((PlainItem) env).measure(new IntSize());
         scaled = ImageScaler.createScaled(input, 256, true, 3, 1, 0, 0, input.width(), input.height(), size.width, size.height);
      }
      // Rendered as a single frame at time 0 with duration 0.
      BitmapFactory output = preview.process(0L, 0L, scaled, 0, 0, null);
      ImageWidget surface;
      BitmapFactory target = (BitmapFactory) (surface = (ImageWidget) slot.view.getSurface().getSecondLayer()).image;
      if (owner.bitmap == null)
      {
         // The snapshot is taken only on the first run for this owner, so later previews redraw
         // from the untouched frame instead of stacking results.
         owner.bitmap = BitmapFactory.copyOf(target, target.getChannels(), false);
      }
      Painter g = target.getFormat();
      // The snapshot is scaled to the target size first and the output is drawn over it at the
      // origin.
      ImageScaler.render(owner.bitmap, 3, g, 1, target.width(), target.height());
      g.drawImage(output, 0, 0);
      g.reset();
      if (output != scaled)
      {
         // process may return its input; releasing output only when it differs keeps scaled from
         // being released twice.
         output.release();
      }
      scaled.release();
      surface.refresh();
   }
   
   /**
    * The cast to T is erased, so the original Throwable is thrown unwrapped. The RuntimeException
    * return type lets callers write "throw rethrow(e)" so the compiler sees that the path ends.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }
}
