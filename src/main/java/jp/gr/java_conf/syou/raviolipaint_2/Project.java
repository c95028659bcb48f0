/*
 * Holds a layered raster image together with a selection mask, a view transform (scale and offset)
 * and undo/redo history, and routes painting, rendering, saving and loading through them. Layers
 * are Resouce objects in a list; selectLayer opens the chosen one so that it holds a pixel cache
 * of its committed pixels. Edits follow start, draw into the bitmap, then commit or rollback, and
 * a commit pushes a PixelBlock for the changed rectangle onto the shared undo list. Screen output
 * goes through Native calls that composite the layers at the current scale and offset, then
 * overlays the mask in blue when it is present and visible. A project is stored as project.xml
 * plus one PNG per layer, in a directory or a zip, and load reads such a directory back.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Xml;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.BitmapFilter;
import util.Native;

public class Project {
	/**
	 * Set by refreshMask from Native.enableMask and cleared by clearMask; while false the mask is
	 * neither overlaid on screen nor passed to commits.
	 */
	private boolean hasMask = false;
	public final int width,height;
	/**
	 * ALPHA_8 bitmap the size of the canvas; cropSelection keeps layer pixels where its alpha is
	 * low and removes them where it is opaque.
	 */
	public final Bitmap mask;
	public boolean overlayVisible=true;
	/**
	 * Set after every change to the layers or their properties; this class only ever sets it to
	 * true.
	 */
	protected boolean dirty=true;
	/**
	 * Index 0 is the bottom of the stack (see moveLayer), and new layers are appended on top.
	 */
	private ArrayList<Resouce> layers = new ArrayList<Resouce>();
	/**
	 * Records are matched to layers by PixelBlock.index against Resouce.id, not by list position;
	 * the oldest record is first and commit keeps the list short.
	 */
	private LinkedList<PixelBlock> undoStack=new LinkedList<PixelBlock>();
	private LinkedList<PixelBlock> redoStack=new LinkedList<PixelBlock>();
	private float scale = 1,inverseScale = 1/scale;//affected by zooming, must not be 0
	/**
	 * Screen position of the canvas origin in view pixels; screen = canvas * scale + offset.
	 */
	private int offsetX = 0,offsetY = 0;
	private int currentIndex =0;
	/**
	 * Used only for the mask overlay, drawn at half alpha with a blue tint.
	 */
	Paint paint = new Paint();
	RectF destRect = new RectF();
	Rect srcRect = new Rect();
	/**
	 * Maps screen to canvas coordinates; it is rebuilt after each change to scale or offset so
	 * that handleTouch agrees with toCanvasX and toCanvasY.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Reused by drawPath and handleTouch to receive the changed canvas rectangle as left, top,
	 * right, bottom.
	 */
	int[] tmpBounds = new int[4];	
	
	
	/**
	 * Creates layercount blank layers with distinct random ids and selects the first. With zero
	 * layers, selectLayer returns -1 and nothing is opened, which createFromLayers and
	 * createFromImage rely on before adding their own layers.
	 */
	public Project(int width,int height,int layercount) throws Exception{
		this.width = width;
		this.height = height;
		// create layers
		for(int i=0;i<layercount;i++){
			try{
				layers.add(new Resouce("Layer",this.width,this.height,newLayerId()));
			}catch(Exception e){
				throw e;
			}
		}
		selectLayer(0);
		// create mask
		mask = Bitmap.createBitmap(this.width,this.height,Bitmap.Config.ALPHA_8);
		// The mask starts fully clear, and hasMask stays false until a mask edit calls
		// refreshMask.
		mask.eraseColor(Color.TRANSPARENT);
		paint.setAlpha(127);
		paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF,0xFF0000FF));//blue tone
		dirty = true;
	}

	/**
	 * @return a random id that no existing layer uses
	 */
	private int newLayerId(){
		Random r = new Random();
		int result = r.nextInt();
		for(int i=0;i<layers.size();i++){
			if(layers.get(i).id == result){//regenerate
				result = r.nextInt();
				// Setting i to -1 restarts the scan at index 0 after the loop's increment, so a
				// regenerated value is checked against every layer again.
				i=-1;
			}
		}
		return result;
	}
	
	/**
	 * width and height become the project's size. Returns null for a null or empty list.
	 * Invalid layers are skipped by addResource.
	 */
	public static Project createFromLayers(int width,int height,ArrayList<Resouce> layers){
		Project result = null;
		if(layers == null || layers.isEmpty())return result;
		try {
			result = new Project(width,height,0);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		for(Resouce layer:layers){
			result.addResource(layer);
		}
		result.selectLayer(0);
		return result;
	}
	
	/**
	 * Maps the screen rectangle back to mask pixels and draws those pixels scaled so that they
	 * line up with the layers. For example, with scale 2 and offset 10, screen left 30 gives mask
	 * column (30-10)*0.5 = 10, and right 51 gives (int)20.5+1 = 21. The destination is 30 to 52,
	 * and the +1 widening covers the partly visible pixel, while clipRect keeps the drawing inside
	 * the requested area.
	 */
	private void drawMaskedRegion(Bitmap destination,int left,int top,int right,int bottom){
		if(!hasMask || !overlayVisible)return;
		Canvas canvas = new Canvas(destination);
		canvas.clipRect(left,top,right,bottom);
		srcRect.set(
				(int)((left-offsetX) * inverseScale)
				,(int)((top-offsetY) * inverseScale)
				,(int)((right-offsetX) * inverseScale)+1
				,(int)((bottom-offsetY) * inverseScale)+1
			);
		destRect.set(
				srcRect.left*scale+offsetX
				,srcRect.top*scale+offsetY
				,srcRect.right*scale+offsetX
				,srcRect.bottom*scale+offsetY
			);
		canvas.drawBitmap(mask,srcRect,destRect,paint);
	}

	/**
	 * The same name is written to the path attribute of project.xml and used for the file, by list
	 * position; index 2 gives "image_2.bin", although the content is PNG.
	 */
	public static String layerFileName(int index){
		return "image_" + index + ".bin";
	}
	
	/**
	 * Parses project.xml in two passes, first the Header size and the Image entries in document
	 * order, then one layer per entry. Parse or I/O errors are only printed, so whatever was read
	 * before the error is still used.
	 */
	public static Project load(File file){
		int width=0,height=0;
		LinkedList<LayerInfo> layerinfos=new LinkedList<LayerInfo>();
		if(file==null)return null;
		
		//read project setting xml file
		FileInputStream fin=null;
		try {
			fin=new FileInputStream(new File(file,"project.xml"));
			final XmlPullParser p = Xml.newPullParser();
			p.setInput(fin,"UTF-8");
			while(true){
				int eventType = p.next();
				if(eventType==XmlPullParser.END_DOCUMENT){
					break;
				}else 
				if(eventType==XmlPullParser.START_TAG && "Header".equals(p.getName())){
					width = AppUtils.parseIntOrDefault(p.getAttributeValue(null,"width"),0);
					height = AppUtils.parseIntOrDefault(p.getAttributeValue(null,"height"),0);
				}
				else if(eventType==XmlPullParser.START_TAG && "Image".equals(p.getName())){
					String path = p.getAttributeValue(null,"path");
					String name = p.getAttributeValue(null,"name");
					// A missing visibility attribute parses as false, while a missing alpha
					// defaults to 100 and a missing blendmode defaults to 0.
					boolean visible = Boolean.parseBoolean(p.getAttributeValue(null,"visibility"));
					int opacity = AppUtils.parseIntOrDefault(p.getAttributeValue(null,"alpha"),100);
					int blendMode = AppUtils.parseIntOrDefault(p.getAttributeValue(null,"blendmode"),0);
					LayerInfo li = new LayerInfo(path,name,blendMode,opacity,visible);
					layerinfos.add(li);
				}
			}
		}catch(FileNotFoundException nfe){
			nfe.printStackTrace();
		}catch(XmlPullParserException xmle){
			xmle.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(null!=fin)try {
				fin.close();
			} catch (IOException e) {}
		}
		
		// Zero or negative width or height, which is what a missing Header leaves, or no Image
		// entries, makes the load fail.
		if(width*height<=0 || layerinfos.size()==0)return null;//error
		
		//load each layer
		ArrayList<Resouce> loadedlayers = new ArrayList<Resouce>();
		while(layerinfos.size()>0){
			LayerInfo li = layerinfos.pollFirst();
			Resouce newlayer = null;
			try {
				// Ids here are 0, 1, 2 and so on in load order rather than random; newLayerId
				// later avoids them by checking for collisions.
				newlayer = new Resouce(file,li,width,height,loadedlayers.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Layers that throw or come back invalid are dropped, so later layers move down in
			// index.
			if(null!=newlayer && newlayer.valid){
				loadedlayers.add(newlayer);
			}
		}
		if(loadedlayers.size() == 0)return null;
		
		//create project
		return createFromLayers(width,height,loadedlayers);
	}
	
	/**
	 * The project size is taken from the decoded image, which decodeSampledFile reads with
	 * maxSize. Returns null when decoding or allocation fails with an Exception.
	 */
	public static Project createFromImage(String srcPath,int maxSize){	
		Random r = new Random();
		Project result = null;
		Resouce layer = null;
		try {
			layer=new Resouce(srcPath,r.nextInt(),maxSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null!=layer && layer.valid){
			try {
				result=new Project(layer.width,layer.height,0);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			if(null!= result){
				result.addResource(layer);
				result.selectLayer(0);		
			}
		}
		return result;
	}
	
	/**
	 * Only appends and marks dirty; the selection and the opened state are left as they are.
	 */
	public boolean addResource(Resouce layer){
		boolean result=true;
		if(null==layer || !layer.valid)result=false;
		else{
			layers.add(layer);
			dirty=true;
		}
		return result;
	}
	
	/**
	 * Native.convert2Bitmap composites the existing layers into the new bitmap before the new
	 * layer is appended, so the new layer is not part of its own input. Returns false only when
	 * allocation failed.
	 */
	public boolean addFlattenedLayer(String name){
		boolean result=true;
		Resouce res=null;
		try {
			res=new Resouce(name,width,height,newLayerId());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(null != res){
			Native.convert2Bitmap(layers,res.getBitmap());
			layers.add(res);//add this into the list
			dirty=true;
		}
		if(null==res)result=false;
		return result;
	}
	
	/**
	 * Needs a layer below the current one. The current layer and the one under it are composited
	 * into a new layer appended on top, and both originals stay in place.
	 */
	public boolean addMergedLayer(String name){
		Resouce res=null;
		if(currentIndex<1)return false;
		try{
			res=new Resouce(name,width,height,newLayerId());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(null != res){
			Resouce lower = layers.get(currentIndex-1);
			Resouce upper =layers.get(currentIndex);
			Native.getMergedLayer(lower,upper,res.getBitmap());
			layers.add(res);
			dirty=true;
		}
		return null!=res;
	}
	
	public boolean addLayer(String name){
		try {
			layers.add(new Resouce(name,width,height,newLayerId()));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		dirty=true;
		return true;
	}
	
	/**
	 * @param srcPath
	 * @param growMethod  0: load scaled, 1: tile the image
	 */
	public boolean importLayer(String srcPath,int growMethod){
		if(null==srcPath || srcPath.isEmpty())return false;		
		// The title uses the count before the new layer is added, so with 3 layers the new one is
		// named "Imported layer3".
		String newtitle = "Imported layer"+getLayerCount();
		switch(growMethod){
		case 0:
			Resouce res=null;
			try{
				res=new Resouce(srcPath,width, height,newtitle,newLayerId());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(null != res && res.valid){
				layers.add(res);
				dirty = true;
				return true;
			}
		break;
		case 1:
			Resouce res2=null;
			try {
				res2 = new Resouce(newtitle,width,height,newLayerId());
				// In this case the image is tiled to fill the canvas instead of scaled; a false
				// result breaks out of the switch and the method returns false.
				boolean ok = AppUtils.fillWithTiledImage(srcPath,res2.getBitmap());
				if(!ok) break;
				layers.add(res2);
				dirty=true;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}	
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * @param target the index of the layer to copy
	 */
	public boolean duplicateLayer(int target,String desc){
		Resouce layer=null;
		try {
			layer=layers.get(validIndex(target)).clone(desc,newLayerId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null != layer && layer.valid){
			layers.add(layer);
			dirty = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Refuses to remove the last remaining layer. Undo records for the removed id are dropped, and
	 * the whole redo list is cleared. The removed layer is not closed and the new current one is
	 * not opened here; startEdit opens it when needed.
	 */
	public boolean removeCurrentLayer() {
		if(layers.size()>=2){
			int target = layers.remove(currentIndex).id;
			// remove related records
			Iterator<PixelBlock> it = undoStack.iterator();
			while(it.hasNext()){
				if(it.next().index == target){
					it.remove();
				}
			}
			redoStack.clear();
			
			// For example, with 3 layers, removing index 2 leaves 2 layers, so the selection moves
			// to index 1.
			currentIndex = (currentIndex>=layers.size())?layers.size()-1: currentIndex;
			dirty=true;
			return true;
		}
		return false;	
	}
	
	/**
	 * @return the selected index, or -1 if there are no layers
	 */
	public int selectLayer(int layerindex){
		if(layers.isEmpty()) return -1;
		int previousIndex=currentIndex;
		if(layerindex >=0 && layerindex < layers.size()){
			currentIndex = layerindex;
		}
		if(previousIndex != currentIndex){
			layers.get(previousIndex).close();
		}
		layers.get(currentIndex).open();
		return currentIndex;
	}
	
	/**
	 * Values 1 to 17 get their own label, and 0 or any other value gets the default label,
	 * matching the 0 to 17 range that Resouce.setBlendMode accepts.
	 */
	public static final int blendModeLabelRes(int blendMode) {
		int res=R.string.layer_blend_default;
		switch(blendMode){
		case 17:
			res=R.string.layer_luminosity;
			break;
		case 16:
			res=R.string.layer_color;
			break;
		case 15:
			res=R.string.layer_saturation;
			break;
		case 14:
			res=R.string.layer_hue;
			break;
		case 13:
			res=R.string.layer_soft_light;
			break;
		case 12:
			res=R.string.layer_hard_light;
			break;
		case 11:
			res=R.string.layer_color_burn;
			break;
		case 10:
			res=R.string.layer_color_dodge;
			break;
		case 9:
			res=R.string.layer_blend_sub;
			break;
		case 8:
			res=R.string.layer_blend_exclusion;
			break;
		case 7:
			res=R.string.layer_blend_difference;
			break;
		case 6:
			res=R.string.layer_blend_lighten;
			break;
		case 5:
			res=R.string.layer_blend_darken;
			break;
		case 4:
			res=R.string.layer_blend_screen;
			break;
		case 3:
			res=R.string.layer_blend_overlay;
			break;
		case 2:
			res=R.string.layer_blend_add;
			break;
		case 1:
			res=R.string.layer_blend_multiply;
			break;
		default:
			break;
		}
		return res;
	}
	
	/**
	 * @return index if it is in range, otherwise the current index
	 */
	private int validIndex(int index){
		int result=currentIndex;
		if(index>=0 && index < layers.size())result=index;
		return result;
	}
	
	public void closeLayers(){
		for(Resouce l: layers){
			l.close();
		}		
	}
	
	/**
	 * Leaves no layers, so methods that read layers.get(currentIndex) throw
	 * IndexOutOfBoundsException until layers are added again.
	 */
	public void reset(){
		clearHistory();
		closeLayers();
		layers.clear();
	}
	
	/**
	 * The offset is kept, so zooming scales about the view origin. The matrix maps a screen point
	 * to (x - offsetX) / scale; with scale 2 and offset 10, screen 30 gives canvas 10.
	 */
	public float setZoom(float zoom,int viewwidth,int viewheight){
		scale = AppUtils.clampFloat(zoom,0.05f,10f);
		inverseScale = 1/scale;
		matrix.reset();
		matrix.setTranslate(-offsetX,-offsetY);
		matrix.postScale(inverseScale,inverseScale);
		return scale;
	}
	
	public int toCanvasX(float x){
		// The cast truncates toward zero; with offset 10 and scale 2, x = 9 gives -0.5 and becomes
		// 0, the same as x = 10.
		return (int)((x-offsetX)*inverseScale);
	}

	/**
	 * keepInView may move the offset again, so the value returned is the one actually applied, and
	 * the matrix is rebuilt after that clamp.
	 */
	public int setOffsetX(int x,int viewwidth,int viewheight){
		offsetX = x;
		keepInView(viewwidth,viewheight);
		matrix.reset();
		matrix.setTranslate(-offsetX,-offsetY);
		matrix.postScale(inverseScale,inverseScale);
		return offsetX;
	}

	public void clearMask() {
		mask.eraseColor(Color.TRANSPARENT);
		hasMask = false;
	}

	/**
	 * @param screen
	 *            the bitmap onto which screen data is rendered.
	 * @param right
	 * @param bottom
	 */
	public void drawOnto(Bitmap screen,int right,int bottom){
		if(screen==null || screen.isRecycled())return;
		Native.drawScreenAll(layers,width,height,screen,scale,offsetX,offsetY);
		drawMaskedRegion(screen,0,0,right,bottom);
	}


	/**
	 * Each mode changes the mask alpha with the path filled at alpha strength. Mode 0 makes the
	 * mask opaque and clears the path area, mode 1 clears the path area from the mask, mode 2
	 * paints the path area into it, and mode 3 paints everything outside the path. Unknown modes
	 * act like 0.
	 */
	public void applyPath(Path path,int mode,int strength) {
		if(null == path || path.isEmpty())return;

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);//shape to be stored
		p.setStyle(Paint.Style.FILL);
		p.setAlpha(strength);

		Canvas c = new Canvas(mask);//onto which shape to be stored
		switch(mode){
		case 3:
			// The inverse fill type draws the canvas rectangle minus the path; it is toggled
			// back because the caller's path is left as it came.
			path.toggleInverseFillType();
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			c.drawPath(path,p);
			path.toggleInverseFillType();
			break;
		case 2:
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			c.drawPath(path,p);
			break;
		case 1:
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			c.drawPath(path, p);
			break;
		case 0:
		default:
			mask.eraseColor(Color.BLACK);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			c.drawPath(path, p);
			break;
		}
		refreshMask();
	}
	
	/**
	 * @param filter  changes in the region reported by this filter are committed into the current layer.
	 */
	public void editLayer(PixelFilter filter){
		startEdit();
		int[] bounds = new int[4];
		filter.apply(layers.get(getCurrentIndex()).getBitmap(),bounds);
		commitRegion(bounds[0],bounds[1],bounds[2],bounds[3]);
	}
	
	/**
	 * grow chooses dilation and false chooses erosion of the mask, after which hasMask is
	 * recomputed.
	 */
	public void applyMask(boolean grow) throws Exception{	
		if(grow)BitmapFilter.dilate(mask);
		else BitmapFilter.erode(mask);
		refreshMask();
	}
	
	public void setLayerVisible(boolean visibility,int index) {
		index = validIndex(index);
		Resouce layer = layers.get(index);
		layer.setVisibility(visibility);
		dirty = true;
	}

	/**
	 * @param dest -2, -1, 1 or 2; any other value puts the layer back in place
	 */
	public boolean moveLayer(int dest) {
		// prepare
		int target = 0;
		Resouce layer = layers.remove(currentIndex);
		int original = currentIndex;
		switch(dest){
		case -2://move to bottom
			break;
		case -1://move down
			target = Math.max(0,currentIndex-1);
			break;
		case 1://move up
			target = Math.min(layers.size(),currentIndex+1);//remember that you removed that layer.
			break;
		case 2://move to top
			target = layers.size();
			break;
		default:
			target = original;
			break;
		}
		// flush
		layers.add(target,layer);
		dirty = true;
		currentIndex = target;
		return true;
	}

	/**
	 * @return true if the offset was changed
	 */
	public boolean keepInView(int viewwidth,int viewheight){
		boolean needsRerender = false;
		if(offsetX>viewwidth/2){
			offsetX = viewwidth/2;
			needsRerender = true;
		}
		else if(offsetX+scale*width<viewwidth/2){
			offsetX = (int)(viewwidth*0.5f-scale*width+0.5f);
			needsRerender = true;
		}
		if(offsetY>viewheight/2){
			offsetY = viewheight/2;
			needsRerender = true;
		}
		else if(offsetY+scale*height<viewheight/2){
			offsetY = (int)(viewheight*0.5f-scale*height+0.5f);
			needsRerender = true;
		}
		return needsRerender;
	}

	/**
	 * The result is hasMask, not whether a record was made.
	 */
	public boolean commitRegion(int left,int top,int right,int bottom){
		layers.get(currentIndex).commit(left,top,right,bottom,undoStack,redoStack,hasMask?mask:null);
		dirty=true;
		return hasMask;
	}

	/**
	 * An existing file is kept unless overwrite is set. The result becomes true once the XML entry
	 * is written, then false if any layer's PNG compression fails, though the remaining layers are
	 * still written. Closing zout also closes fout, and the finally block closes fout again.
	 */
	public boolean saveAsZip(Context context,String path,boolean overwrite){
		boolean result=false;
		if(path==null || path.isEmpty())return result;
		File file=new File(path);
		if(file.exists() && !overwrite)return result;
		FileOutputStream fout=null;
		try {
			fout=new FileOutputStream(file);
			ZipOutputStream zout=new ZipOutputStream(fout);
			zout.putNextEntry(new ZipEntry("project.xml"));
			byte[] xml=toXmlBytes();
			zout.write(xml,0,xml.length);
			zout.closeEntry();
			result=true;
			int count=layers.size();
			for(int i=0;i<count;i++){
				zout.putNextEntry(new ZipEntry(layerFileName(i)));
				if(!layers.get(i).getBitmap().compress(Bitmap.CompressFormat.PNG,100,zout)){
					result=false;
				}
				zout.closeEntry();
			}
			zout.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if(null!=fout){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * The tool fills directly into the current layer and reports the changed canvas rectangle. Far
	 * edges are rounded up on screen so that partly covered pixels are redrawn; with scale 1.5 and
	 * offset 0, bounds 3 to 7 give screen 4 to 11. Only that region is recomposited.
	 */
	public boolean drawPath(Path path,int mode,int strength,Bitmap screen,int viewwidth,int viewheight,ShapeTool tool){
		tmpBounds[0]=0;
		tmpBounds[1]=0;
		tmpBounds[2]=0;
		tmpBounds[3]=0;
		boolean drawn=tool.onBitmapFill(path,mode,strength,layers.get(currentIndex).getBitmap(),tmpBounds);
		if(drawn && tmpBounds[0]!=tmpBounds[2] && tmpBounds[1]!=tmpBounds[3]){
			int left=(int)(tmpBounds[0]*scale+offsetX);
			int top=(int)(tmpBounds[1]*scale+offsetY);
			int right=(int)(Math.ceil(tmpBounds[2]*scale)+offsetX);
			int bottom=(int)(Math.ceil(tmpBounds[3]*scale)+offsetY);
			Native.drawScreen2(layers,width,height,screen,left,top,right,bottom,scale,offsetX,offsetY);
			drawMaskedRegion(screen,left,top,right,bottom);
		}
		return drawn;
	}

	/**
	 * @return false if rect is null
	 */
	public boolean getScreenRect(Rect rect,int viewwidth,int viewheight){
		if(rect==null)return false;
		float right=offsetX+width*scale;
		float bottom=offsetY+height*scale;
		rect.set(
				offsetX<-1?-1:offsetX>viewwidth+1?viewwidth+1:offsetX
				,offsetY<-1?-1:offsetY>viewheight+1?viewheight+1:offsetY
				,(int)(right<-1?-1:right>viewwidth+1?viewwidth+1:right)
				,(int)(bottom<-1?-1:bottom>viewheight+1?viewheight+1:bottom)
			);
		return true;
	}

	/**
	 * event.transform changes the passed MotionEvent itself, so after this call the caller's event
	 * holds canvas coordinates. Always returns true, even when nothing changed.
	 */
	public boolean handleTouch(MotionEvent event,Bitmap screen,int viewwidth,int viewheight,ShapeTool tool){
		// convert screen coordinates into canvas coordinates
		event.transform(matrix);
		tmpBounds[0]=0;
		tmpBounds[1]=0;
		tmpBounds[2]=0;
		tmpBounds[3]=0;
		tool.onTouch(event,layers.get(currentIndex).getBitmap(),tmpBounds);
		if(tmpBounds[0]!=tmpBounds[2] && tmpBounds[1]!=tmpBounds[3]){
			int left=(int)(tmpBounds[0]*scale+offsetX);
			int top=(int)(tmpBounds[1]*scale+offsetY);
			int right=(int)(Math.ceil(tmpBounds[2]*scale)+offsetX);
			int bottom=(int)(Math.ceil(tmpBounds[3]*scale)+offsetY);
			Native.drawScreen2(layers,width,height,screen,left,top,right,bottom,scale,offsetX,offsetY);
			drawMaskedRegion(screen,left,top,right,bottom);
		}
		return true;
	}

	public boolean saveToDirectory(File dir){
		boolean result=false;
		if(dir==null)return result;
		// A plain file at this path is replaced by a directory. An existing directory is passed to
		// AppUtils.deleteRecursively before writing.
		if(dir.exists() && dir.isFile()){
			dir.delete();
			dir.mkdir();
		}else if(!dir.exists()){
			dir.mkdir();
		}else{
			AppUtils.deleteRecursively(dir,false);
		}
		FileOutputStream fout=null;
		try {
			fout=new FileOutputStream(new File(dir,"project.xml"));
			byte[] xml=toXmlBytes();
			fout.write(xml,0,xml.length);
			fout.flush();
			fout.close();
			int count=layers.size();
			result=true;
			for(int i=0;i<count;i++){
				// Each layer reuses fout, so the finally block closes only the most recent stream;
				// a failed compress sets the result to false without stopping the loop.
				fout=new FileOutputStream(new File(dir,layerFileName(i)));
				if(!layers.get(i).getBitmap().compress(Bitmap.CompressFormat.PNG,100,fout)){
					result=false;
				}
				fout.flush();
				fout.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if(null!=fout){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Truncates the same way as toCanvasX.
	 */
	public int toCanvasY(float y){
		return (int)((y-offsetY)*inverseScale);
	}

	/**
	 * Works like setOffsetX, and the returned value may differ from y after keepInView.
	 */
	public int setOffsetY(int y,int viewwidth,int viewheight){
		offsetY = y;
		keepInView(viewwidth,viewheight);
		matrix.reset();
		matrix.setTranslate(-offsetX,-offsetY);
		matrix.postScale(inverseScale,inverseScale);
		return offsetY;
	}

	/**
	 * The mask is made opaque and then the layer's alpha is removed from it, so fully opaque layer
	 * pixels leave the mask clear and a layer alpha near 128 leaves mask alpha near 127.
	 */
	public void copyCurrentToMask(){
		mask.eraseColor(Color.argb(255,0,0,0));

		Canvas c = new Canvas(mask);
		Paint p = new Paint();
		p.setAlpha(255);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		c.drawBitmap(layers.get(currentIndex).bitmap,0,0,p);
		refreshMask();
	}
	
	/**
	 * Non-positive view sizes are ignored. For a 2000x1000 canvas in a 1080x1920 view, scale =
	 * min(0.54, 1.92) = 0.54, offsetX = 0 and offsetY = (1920 - 540) / 2 = 690.
	 */
	public void fitToView(int viewwidth,int viewheight){
		if(viewwidth<=0 || viewheight<=0)return;
		scale = Math.min(((float)viewwidth)/width,((float)viewheight)/height);
		scale = AppUtils.clampFloat(scale,0.05f,10f);
		inverseScale = 1/scale;
		offsetX = (int)((viewwidth-scale*width)*0.5f);
		offsetY = (int)((viewheight-scale*height)*0.5f);
		matrix.reset();
		matrix.setTranslate(-offsetX,-offsetY);
		matrix.postScale(inverseScale,inverseScale);
	}

	public void clearHistory(){
		redoStack.clear();
		undoStack.clear();
	}

	public void setLayerAlpha(int alpha) {
		// Resouce ignores values outside 0 to 100, yet the project is still marked dirty.
		layers.get(currentIndex).setAlpha(alpha);
		dirty = true;
	}

	public void setLayerName(String name,int index) {
		layers.get(validIndex(index)).setName(name);
		dirty =true;
	}

	/**
	 * Under XOR, an opaque source over destination alpha a gives alpha 1 - a, so every mask
	 * pixel's alpha is inverted.
	 */
	public void xorMask(){
		Canvas c = new Canvas(mask);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		p.setStyle(Paint.Style.FILL);
		p.setAlpha(255);
		c.drawPaint(p);

		refreshMask();
	}

	public void blurMask() throws Exception{
		BitmapFilter.blur(mask);
		refreshMask();
	}

	/**
	 * Every mask-changing method here ends with this call except clearMask, which sets hasMask to
	 * false itself.
	 */
	public void refreshMask() {
		hasMask = Native.enableMask(mask);
	}

	public Bitmap getMask() {
		// Returns the live mask bitmap that the project keeps drawing into.
		return mask;
	}

	/**
	 * @throws Exception
	 */
	public Bitmap cropSelection() throws Exception {
		Rect obtained = new Rect();
		boolean success = BitmapFilter.cropToContent(mask,obtained);
		if(!success)return null;
		
		obtained.sort();
		if(obtained.left<0 || obtained.top<0 || obtained.right>width || obtained.bottom>height || obtained.width()<=0 || obtained.height()<=0){
			return null;
		}
		
		Bitmap result = null;
		try{
			result = Bitmap.createBitmap(layers.get(currentIndex).bitmap,obtained.left,obtained.top,obtained.width(),obtained.height());
			Paint p = new Paint();
			p.setAlpha(255);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			Canvas c = new Canvas(result);
			c.drawBitmap(mask,-obtained.left,-obtained.top,p);
		}catch(OutOfMemoryError e){
			throw new Exception();
		}
		return result;
	}
	
	public boolean setLayerBlendMode(int blendmode) {
			
		// Returns true whenever the value differs from the current mode, although
		// Resouce.setBlendMode keeps the old mode for values outside 0 to 17.
		if(blendmode!= getCurrentBlendMode()){
			layers.get(currentIndex).setBlendMode(blendmode);
			dirty = true;
			return true;
		}
		else return false;
	}

	public String getLayerName(int index){
		return layers.get(validIndex(index)).getName();
	}

	public float getScale() {
		return scale;
	}
	
	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int[] getLayerCache(){
		// This is the current layer's cache of committed pixels, which is null until the layer is
		// opened and again after close.
		return layers.get(currentIndex).pixelCache;
	}

	public void startEdit(){
		// start opens the layer if needed and rolls back any uncommitted drawing to the cache
		// before marking the layer as editing, so each edit begins from the committed state.
		layers.get(currentIndex).start();
	}
	
	public boolean commitEdit(){
		// Commits the whole layer, as opposed to commitRegion.
		layers.get(currentIndex).commit(undoStack,redoStack,hasMask?mask:null);		
		dirty = true;
		return hasMask;
	}

	public boolean rollbackEdit(){
		return layers.get(currentIndex).rollback();
	}
	
	/**
	 * @return the merged image, or null if memory ran out
	 */
	public Bitmap renderToBitmap() {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			Native.convert2Bitmap(layers,result);
		} catch (OutOfMemoryError e) {
			result = null;
		}
		return result;
	}
	
	public Bitmap renderFullBitmap() throws Exception {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			throw new Exception();
		}
		Native.convert2Bitmap(layers,result);
		return result;
	}
	
	public Bitmap copyCurrentBitmap() throws Exception{
		try {
			return layers.get(currentIndex).bitmap.copy(Bitmap.Config.ARGB_8888,true);
		} catch (OutOfMemoryError e) {
			throw new Exception();
		}
	}

	/**
	 * Takes the newest record and finds its layer by id; Resouce.undo pushes the inverse record
	 * onto redoStack before restoring the pixels. A record whose layer no longer exists is
	 * discarded. It returns true if pixels were restored or if records remain, so a caller can
	 * keep calling.
	 */
	public boolean undo(){
		if(undoStack.isEmpty())return false;
		PixelBlock undoTarget = undoStack.pollLast();
		boolean result = false;
		for(int i=0;i<layers.size();i++){
			if(layers.get(i).id ==undoTarget.index){
				result = layers.get(i).undo(undoTarget,redoStack);
				break;
			}
		}
		dirty = true;
		if(result || !undoStack.isEmpty())return true;
		else return false;
	}
	
	/**
	 * Writes the attribute names that load reads, with paths by list position matching the files
	 * that saveAsZip and saveToDirectory write. The Header version is not read by load. Returns
	 * null if building or transforming the document fails.
	 */
	public byte[] toXmlBytes(){// can be outputed to zip file
		
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = f.newDocumentBuilder();			
			final Document doc = db.newDocument();
			Element projectNode = doc.createElement("Project");
			Element headerNode = doc.createElement("Header");
			headerNode.setAttribute("version","1");
			headerNode.setAttribute("height",String.valueOf(height));
			headerNode.setAttribute("width",String.valueOf(width));
			projectNode.appendChild(headerNode);
			
			Element layerListNode=doc.createElement("LayerList");
			{
				for(int i=0;i<layers.size();i++){
					Resouce l = layers.get(i);
					Element layerNode=doc.createElement("Image");
					layerNode.setAttribute("path",layerFileName(i));
					layerNode.setAttribute("name",l.getName());
					layerNode.setAttribute("visibility",String.valueOf(l.isVisibility()));
					layerNode.setAttribute("alpha",String.valueOf(l.getAlpha()));
					layerNode.setAttribute("blendmode",String.valueOf(l.getBlendMode()));
					layerListNode.appendChild(layerNode);
				}
			}
			projectNode.appendChild(layerListNode);
			doc.appendChild(projectNode);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final Transformer tf = (TransformerFactory.newInstance()).newTransformer();
			Properties properties = new Properties();
			properties.setProperty("indent",       "yes");
			properties.setProperty("method",       "xml");
			properties.setProperty("omit-xml-declaration",  "no");
			properties.setProperty("version",        "1.0");
			properties.setProperty("encoding",       "UTF-8");
			tf.setOutputProperties(properties);
			tf.transform(new DOMSource(doc),new StreamResult(baos));
			byte[] byteArray = baos.toByteArray();
			baos.close();
			return byteArray;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int getCurrentAlpha() {
		return layers.get(currentIndex).getAlpha();
	}
	
	public int getCurrentBlendMode() {
		return layers.get(currentIndex).getBlendMode();
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getLayerCount() {
		return layers.size();
	}

	/**
	 * Mirrors undo with the stacks swapped: the redone record's inverse goes back onto undoStack.
	 * Only commit clears the redo list.
	 */
	public boolean redo(){
		if(redoStack.isEmpty())return false;
		PixelBlock undoTarget = redoStack.pollLast();
		boolean result = false;
		for(int i=0;i<layers.size();i++){
			if(layers.get(i).id ==undoTarget.index){
				result = layers.get(i).undo(undoTarget,undoStack);
				break;
			}
		}
		dirty = true;
		if(result || !redoStack.isEmpty())return true;
		else return false;
	}

	/**
	 * @param index the layer index; out-of-range values give the current layer
	 */
	public Resouce getLayer(int index) {
		return layers.get(validIndex(index));
	}

	/**
	 * Orders each pair and clamps it into 0 to width and 0 to height, returning left, top, right,
	 * bottom. For example, (120, -5, 30, 50) with width 100 and height 40 gives (30, 0, 100, 40).
	 */
	static int[] clampRect(int x1,int y1,int x2,int y2,int width,int height){
		int left,right,top,bottom;
		//horizontal
		left=Math.min(x1,x2);
		right=Math.max(x1,x2);
		if( left<0 )left=0;
		else if( left >width) left = width;
		if(right < 0 )right=0;
		else if(right >width)right = width;
		//vertical
		top=Math.min(y1,y2);
		bottom=Math.max(y1,y2);
		if( top<0 )top=0;
		else if( top >height) top = height;
		if(bottom < 0 )bottom=0;
		else if(bottom >height)bottom = height;

		return new int[]{left,top,right,bottom};
	}

/**
 * One layer: a mutable ARGB bitmap with a name, blend mode 0 to 17, alpha 0 to 100 and visibility.
 * While opened, pixelCache mirrors the committed pixels; drawing goes straight into bitmap,
 * rollback copies the cache back, and commit saves the old pixels of the changed rectangle as a
 * PixelBlock before refreshing the cache.
 */
public static class Resouce {
	public final int width,height;
	public final int id;
	public final boolean valid;
	final Bitmap bitmap;
	private String layerName="Layer";
	private int blendMode=0;
	private int alpha=100;
	private boolean visible=true;
	private boolean opened=false;
	private boolean editing=false;
	/**
	 * Row-major, width*height ints, allocated by open and set to null by close.
	 */
	int[] pixelCache;

	/**
	 * @throws Exception if the allocation failed.
	 */
	public Resouce(File file,final LayerInfo info,int width,int height,int id) throws Exception{
		this.width=width;
		this.height=height;
		this.id=id;

		if(null==info){
			try {
				bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				valid=false;
				throw new Exception();
			}
		}else{
			if(null!=info.name)layerName=info.name;
			visible=info.visible;
			blendMode=info.blendMode;
			alpha=info.opacity;

			Bitmap loaded = null;
			try {
				File target = new File(file,info.path);
				loaded = AppUtils.loadScaledBitmap(target.getAbsolutePath(),width,height);
			}catch(OutOfMemoryError e){
				valid=false;
				throw new Exception();
			}

			if(null == loaded){
				try{
					bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
				}catch(OutOfMemoryError e){
					valid=false;
					throw new Exception();
				}
			}else{
				bitmap = loaded;
				bitmap.setHasAlpha(true);
			}
		}
		valid = true;
	}

	/**
	 * Size comes from the decoded image, which is copied into a mutable ARGB_8888 bitmap before
	 * the decoded one is recycled. OutOfMemoryError is rethrown as an Error, so it passes callers
	 * that catch only Exception.
	 */
	public Resouce(String path,int id,int maxSize) throws Exception {
		this.id=id;
		Bitmap decoded=null;
		try {
			decoded = AppUtils.decodeSampledFile(path,maxSize);
			if(null!=decoded){
				bitmap = decoded.copy(Bitmap.Config.ARGB_8888,true);
				decoded.recycle();
			}
			else bitmap=null;
		} catch (OutOfMemoryError e) {
			valid=false;
			throw e;
		}
		if(null == bitmap){
			valid=false;
			throw new Exception();
		}
		bitmap.setHasAlpha(true);
		width=bitmap.getWidth();
		height=bitmap.getHeight();
		valid=true;
	}

	/**
	 * @throws Exception if the allocation failed.
	 */
	public Resouce(String name,int width, int height,int id) throws Exception {
		this.width=width;
		this.height=height;
		this.id=id;
		try {
			bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			valid=false;
			throw new Exception();
		}
		if(null != name) layerName=name;
		valid = true;
	}

	/**
	 * @param imagePath the image file to load
	 * @param imgName the layer name
	 * @throws Exception if the image could not be loaded
	 */
	public Resouce(String imagePath,int width, int height,String imgName,int id) throws Exception {
		this.id=id;
		this.width=width;
		this.height=height;
		if(null != imgName) layerName=imgName;
		try {
			bitmap = AppUtils.loadScaledBitmap(imagePath,width,height);
		} catch (OutOfMemoryError e) {
			valid=false;
			throw e;
		}
		if(null == bitmap){
			valid=false;
			throw new Exception();
		}
		else {
			valid = true;
		}
	}

	/**
	 * Used only by clone; the bitmap is copied, so the clone and the original draw independently.
	 */
	private Resouce(String name,int blendMode,int alpha,boolean visible, Bitmap origin,int width,int height,int newid) throws Exception{
		this.id=newid;
		this.width=width;
		this.height=height;
		try {
			bitmap = origin.copy(Bitmap.Config.ARGB_8888,true);
		} catch (OutOfMemoryError e) {
			valid=false;
			throw new Exception();
		}
		layerName=name;
		this.visible=visible;
		this.blendMode=blendMode;
		this.alpha=alpha;
		valid = true;
	}

	/**
	 * The array's row stride is the rectangle width. Out of memory becomes an Exception so that
	 * the retry loop in undo can catch it.
	 */
	private int[] capture(int x, int y, int width, int height) throws Exception {
		int[] dest = null;
		try {
			dest=new int[width*height];
			Native.getPixels(bitmap, dest, 0, width, x, y, width, height);
		} catch (OutOfMemoryError e) {
			throw new Exception();
		}
		return dest;
	}

	/**
	 * A non-empty label is prefixed, so "Copy of " and "Sky" give "Copy of Sky". The clone is not
	 * opened.
	 */
	public Resouce clone(String label,int newid) throws Exception{
		String newname=layerName;
		if(null != label && !label.isEmpty()){//change layer name
			newname = label + layerName;
		}
		return new Resouce(newname,blendMode,alpha,visible,bitmap,width,height,newid);
	}

	/**
	 * An uncommitted edit is rolled back before the cache is dropped, so the bitmap is left in its
	 * last committed state.
	 */
	public void close(){
		if(opened && editing){
			rollback();
		}
		pixelCache=null;
		editing = false;
		opened = false;
	}

	/**
	 * Returns false, and stays in editing, when not editing or when the clamped rectangle is
	 * empty.
	 */
	public boolean commit(int left, int top, int right, int bottom,LinkedList<PixelBlock> undo,LinkedList<PixelBlock> redo,Bitmap mask){
		if(editing==false)return false;
		int[] bounds = Project.clampRect(left,top,right,bottom,this.width,this.height);
		if(bounds[0]==bounds[2] || bounds[1]==bounds[3])return false;

		if(null!=mask){

			// With a mask, the bitmap, the cached pre-edit pixels and the mask go to
			// Native.copyBitmap over the rectangle before the record is taken.
			Native.copyBitmap(bitmap,pixelCache,mask,left,top,right,bottom,0,0);
		}

		if(!redo.isEmpty()){
			// A new edit starts a new branch of history, so any redo records are discarded.
			redo.clear();
		}
		// Dropping the oldest records until fewer than 10 remain keeps the list at 10 or fewer
		// after this record is added.
		while(undo.size() >= 10){
			undo.pollFirst();
		}
		PixelBlock newrecord;
		// create undo record
		try {
			// The record is built from pixelCache, which still holds the pixels from before the
			// edit.
			newrecord = new PixelBlock(id,pixelCache,this.width,this.height,bounds[0],bounds[1],bounds[2],bounds[3]);
			undo.addLast(newrecord);
		} catch (Exception e) {
			e.printStackTrace();
			boolean result = false;
			// On allocation failure, the oldest records are dropped one at a time with a retry
			// after each; if the list empties first, the edit is kept without a record.
			while(!undo.isEmpty() && result==false){
				undo.pollFirst();
				try {
					newrecord = new PixelBlock(id,pixelCache,this.width,this.height,bounds[0],bounds[1],bounds[2],bounds[3]);
					undo.addLast(newrecord);
					result = true;
				} catch (Exception e1) {
					//allocation failed again, drop the next oldest record
				}
			}
		}
		editing = false;
		// Copies the committed rectangle into the cache at offset left + top*width with stride
		// width; for bounds (10, 20, 30, 25) on a 100-wide layer, that is 20x5 pixels starting at
		// index 2010.
		Native.getPixels(bitmap,pixelCache,bounds[0]+bounds[1]*this.width,this.width,bounds[0],bounds[1],bounds[2]-bounds[0],bounds[3]-bounds[1]);
		return true;
	}

	public boolean commit(LinkedList<PixelBlock> undo,LinkedList<PixelBlock> redo,Bitmap mask){
		return commit(0,0,width,height,undo,redo,mask);
	}

	public int getAlpha() {
		return alpha;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getBlendMode() {
		return blendMode;
	}

	public String getName() {
		return layerName;
	}

	/**
	 * Gives an "svg:" composite name for the blend mode; modes 8 and 9, like 0 and unknown values,
	 * fall back to "svg:src-over".
	 */
	public String getOpAttribute() {
		String result;
		switch(blendMode){
			case 0://"src-over" as default
			default:
				result="svg:src-over";
				break;
			case 8:
				result="svg:src-over";
				break;
			case 17:
				result="svg:luminosity";
				break;
			case 16:
				result="svg:color";
				break;
			case 15:
				result="svg:saturation";
				break;
			case 14:
				result="svg:hue";
				break;
			case 13:
				result="svg:soft-light";
				break;
			case 12:
				result="svg:hard-light";
				break;
			case 11:
				result="svg:color-burn";
				break;
			case 10:
				result="svg:color-dodge";
				break;
			case 9:
				result="svg:src-over";
				break;
			case 7:
				result="svg:difference";
				break;
			case 6:
				result="svg:lighten";
				break;
			case 5:
				result="svg:darken";
				break;
			case 4:
				result="svg:screen";
				break;
			case 3:
				result="svg:overlay";
				break;
			case 2:
				result="svg:plus";
				break;
			case 1:
				result="svg:multiply";
				break;
		}
		return result;
	}

	public String getvisibilityAttribute(){
		return visible?"visible":"hidden";
	}

	public boolean isVisibility() {
		return visible;
	}

	/**
	 * A second call does nothing, so the cache is not refreshed for a layer that is already open.
	 */
	public void open(){
		if(opened)return;
		opened = true;
		pixelCache = new int[width*height];
		Native.getPixels(bitmap,pixelCache,0,width,0,0,width,height);
	}

	/**
	 * Restores the whole bitmap from the cache, and only while editing.
	 */
	public boolean rollback(){
		if(!editing)return false;
		if(null!=pixelCache)
			Native.setPixels(bitmap,pixelCache,0,width,0,0,width,height);//restore pixels
		editing = false;
		return true;
	}

	public void setAlpha(int alpha) {
		if(alpha>=0 && 100>=alpha)this.alpha = alpha;
	}

	public void setBlendMode(int blendMode) {
		if(blendMode>=0 && 17>=blendMode)this.blendMode = blendMode;
	}

	public void setName(String name) {
		layerName = name;
		if(layerName==null || layerName.isEmpty())layerName="Layer";
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Always returns true; open runs first so that rollback has a cache to restore from.
	 */
	public boolean start(){
		if(!opened)open();
		rollback();
		editing = true;
		return true;
	}

	/**
	 * Needs a ready record that belongs to this layer. Any uncommitted edit is rolled back first.
	 * The current pixels of the record's rectangle are captured as the inverse record on the
	 * opposite list, which is not capped here, and then the record is written into the bitmap and
	 * the cache region is refreshed at offset offsetX + offsetY*width.
	 */
	public boolean undo(PixelBlock record,LinkedList<PixelBlock> opposite){
		boolean restored = false;
		if(null == record || !record.ready)return false;
		if(record.index != id)return false;
		if(opened)rollback();

		//re-create undo record to undo this action
		try {
			opposite.addLast(new PixelBlock(id,capture(record.offsetX,record.offsetY,record.width,record.height),record.width,record.height,record.offsetX,record.offsetY));
		} catch (Exception e) {
			e.printStackTrace();
			boolean result = false;
			// As in commit, the oldest records are dropped one at a time until the inverse record
			// fits; if none fits, the pixels are still restored without one.
			while(!opposite.isEmpty() && result==false){
				opposite.pollFirst();
				try {
					opposite.addLast(new PixelBlock(id,capture(record.offsetX,record.offsetY,record.width,record.height),record.width,record.height,record.offsetX,record.offsetY));
					result = true;
				} catch (Exception e1) {
					//allocation failed again, drop the next oldest record
				}
			}
		}
		restored = record.restorePixels(bitmap, width, height);
		if(opened)Native.getPixels(bitmap,pixelCache,record.offsetX+record.offsetY*width,width,record.offsetX,record.offsetY,record.width,record.height);
		return restored;
	}
}
}
