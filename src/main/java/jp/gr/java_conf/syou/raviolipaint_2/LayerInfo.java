/*
 * Holds one layer's name, file path, visibility, blend mode and opacity, bounding the two numbers
 * when it is built.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * レイヤの情報を保持するデータクラス。
 */
public class LayerInfo {
	/** レイヤー名 */
    String name = "Layer";
	
    /** レイヤーのファイル名 */
    String path;

    /** レイヤーの表示・非表示 */
    boolean visible;

    /** ブレンドモード */
    int blendMode;

    /** 透明度（0）〜非透明（100） */
    int opacity;
    
    public LayerInfo(final String path, final String name, final int blendMode, final int opacity, final boolean visible) {
    	this.name = name;
    	this.path = path;
    	this.visible = visible;

        // A mode outside 0..17 resets to 0 rather than to the nearest end, so 18 gives 0.
        this.blendMode = (blendMode < 0) ? 0 :
                        ((blendMode > 17) ? 0 : blendMode);

        // Opacity clamps to the nearest end instead: 150 gives 100.
        this.opacity =   (opacity < 0) ? 0 :
                        ((opacity > 100) ? 100 : opacity);
    }
}
