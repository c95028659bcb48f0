package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;

import java.io.File;
import java.util.LinkedList;

import util.Native;

/**
 * One layer. pixelCache is a full-size snapshot of the bitmap, taken by open(). Edits run start,
 * then change the bitmap, then commit or rollback. Rollback restores the bitmap from the snapshot,
 * and commit turns the snapshot region into an undo record.
 */
public class Project$Resouce {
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
	int[] pixelCache;

	/**
	 * @throws Exception if the allocation failed.
	 */
	public Project$Resouce(File file,final LayerInfo info,int width,int height,int id) throws Exception{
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

			Bitmap dummy = null;
			try {
				File target = new File(file,info.title);
				dummy = AppUtils.loadScaledBitmap(target.getAbsolutePath(),width,height);
			}catch(OutOfMemoryError e){
				valid=false;
				throw new Exception();
			}

			// A missing or unreadable image gives a blank layer rather than a failure.
			if(null == dummy){
				try{
					bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
				}catch(OutOfMemoryError e){
					valid=false;
					throw new Exception();
				}
			}else{
				bitmap = dummy;
				bitmap.setHasAlpha(true);
			}
		}
		valid = true;
	}

	public Project$Resouce(String name,int id,int inSampleSize) throws Exception {
		this.id=id;
		Bitmap dummy=null;
		try {
			dummy = AppUtils.decodeSampledFile(name,inSampleSize);
			if(null!=dummy){
				// The decoded bitmap is copied to a mutable ARGB_8888 one and then released. The
				// layer size comes from the image.
				bitmap = dummy.copy(Bitmap.Config.ARGB_8888,true);
				dummy.recycle();
			}
			else bitmap=null;
		} catch (OutOfMemoryError e) {
			valid=false;
			// Out of memory is rethrown as the Error itself, not wrapped in an Exception.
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
	public Project$Resouce(String name,int width, int height,int id) throws Exception {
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
	 * @param filterpath the image file to load
	 * @param imgName the layer name
	 * @throws Exception if the image could not be loaded
	 */
	public Project$Resouce(String filterpath,int width, int height,String imgName,int id) throws Exception {
		this.id=id;
		this.width=width;
		this.height=height;
		if(null != imgName) layerName=imgName;
		try {
			bitmap = AppUtils.loadScaledBitmap(filterpath,width,height);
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

	private Project$Resouce(String name,int blendMode,int alpha,boolean visible, Bitmap origin,int width,int height,int newid) throws Exception{
		this.id=newid;
		this.width=width;
		this.height=height;
		try {
			// The pixels are copied, so the clone does not share a bitmap with its source.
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

	public Project$Resouce clone(String label,int newid) throws Exception{
		String newname=layerName;
		if(null != label && !label.isEmpty()){//change layer name
			newname = label + layerName;
		}
		return new Project$Resouce(newname,blendMode,alpha,visible,bitmap,width,height,newid);
	}

	public void close(){
		if(opened && editing){
			rollback();
		}
		pixelCache=null;
		editing = false;
		opened = false;
	}

	public boolean commit(int left, int top, int right, int bottom,LinkedList<UndoRecord> undo,LinkedList<UndoRecord> redo,Bitmap mask){
		// An empty clamped region returns false and leaves the edit open.
		if(editing==false)return false;
		int[] bounds = Project.clampRect(left,top,right,bottom,this.width,this.height);
		if(bounds[0]==bounds[2] || bounds[1]==bounds[3])return false;

		if(null!=mask){

			Native.copyBitmap(bitmap,pixelCache,mask,left,top,right,bottom,0,0);
		}

		if(!redo.isEmpty()){
			redo.clear();
		}
		// Keeps at most 10 undo records, including the one added below. A new commit always clears
		// redo.
		while(undo.size() >= 10){
			undo.pollFirst();
		}
		UndoRecord newrecord;
		// create undo record
		try {
			// Must come before the cache refresh at the end, because pixelCache still holds the
			// pre-edit pixels that the record stores.
			newrecord = new UndoRecord(id,pixelCache,this.width,this.height,bounds[0],bounds[1],bounds[2],bounds[3]);
			undo.addLast(newrecord);
		} catch (Exception e) {
			e.printStackTrace();
			boolean result = false;
			// On failure, drops the oldest records one at a time and retries until the record fits
			// or the list is empty.
			while(!undo.isEmpty() && result==false){
				undo.pollFirst();
				try {
					newrecord = new UndoRecord(id,pixelCache,this.width,this.height,bounds[0],bounds[1],bounds[2],bounds[3]);
					undo.addLast(newrecord);
					result = true;
				} catch (Exception e1) {
					//allocation failed again, drop the next oldest record
				}
			}
		}
		editing = false;
		// Copies only the committed region back into the cache, at its own offset in the
		// full-width layout.
		Native.getPixels(bitmap,pixelCache,bounds[0]+bounds[1]*this.width,this.width,bounds[0],bounds[1],bounds[2]-bounds[0],bounds[3]-bounds[1]);
		return true;
	}

	public boolean commit(LinkedList<UndoRecord> undo,LinkedList<UndoRecord> redo,Bitmap mask){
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

	public String getOpAttribute() {
		String result;
		switch(blendMode){
			// Modes 0, 8, 9 and unknown values all write src-over.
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

	public void open(){
		if(opened)return;
		opened = true;
		// Allocates width*height ints. Calling open again does nothing while the layer is already
		// open.
		pixelCache = new int[width*height];
		Native.getPixels(bitmap,pixelCache,0,width,0,0,width,height);
	}

	public boolean rollback(){
		if(!editing)return false;
		if(null!=pixelCache)
			Native.setPixels(bitmap,pixelCache,0,width,0,0,width,height);//restore pixels
		editing = false;
		return true;
	}

	public void setAlpha(int alpha) {
		// Values outside 0..100 are ignored.
		if(alpha>=0 && 100>=alpha)this.alpha = alpha;
	}

	public void setBlendMode(int blendMode) {
		// Values outside 0..17 are ignored.
		if(blendMode>=0 && 17>=blendMode)this.blendMode = blendMode;
	}

	public void setName(String name) {
		layerName = name;
		if(layerName==null || layerName.isEmpty())layerName="Layer";
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public boolean start(){
		if(!opened)open();
		// Discards any unfinished edit before a new one begins. This always returns true.
		rollback();
		boolean listSafe=true;
		editing = true;
		return listSafe;
	}

	public boolean undo(UndoRecord record,LinkedList<UndoRecord> in){
		boolean listSafe = false;
		if(null == record || !record.ready)return false;
		if(record.index != id)return false;
		if(opened)rollback();

		//re-create undo record to undo this action
		try {
			// The current pixels of the region are captured onto the opposite stack before
			// restoring, so this step can be reversed. The same drop-oldest retry as in commit is
			// used.
			in.addLast(new UndoRecord(id,capture(record.offsetX,record.offsetY,record.width,record.height),record.width,record.height,record.offsetX,record.offsetY));
		} catch (Exception e) {
			e.printStackTrace();
			boolean result = false;
			while(!in.isEmpty() && result==false){
				in.pollFirst();
				try {
					in.addLast(new UndoRecord(id,capture(record.offsetX,record.offsetY,record.width,record.height),record.width,record.height,record.offsetX,record.offsetY));
					result = true;
				} catch (Exception e1) {
					//allocation failed again, drop the next oldest record
				}
			}
		}
		listSafe = record.restorePixels(bitmap, width, height);
		// The cache region is refreshed so a later rollback does not bring back the pixels that
		// were just replaced.
		if(opened)Native.getPixels(bitmap,pixelCache,record.offsetX+record.offsetY*width,width,record.offsetX,record.offsetY,record.width,record.height);
		return listSafe;
	}
}
