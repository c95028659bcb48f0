/*
 * Counts the frames passed to tick and, once at least a second has elapsed, turns the count into a
 * frames-per-second value read through getFps, which stays 0 until that first second ends.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * FPS測定器クラス
 */
class FpsCounter {
    /** 前回の計測時刻 */
    private long lastTime;
    /** フレーム数 */
    private int frameCount;
    /** フレームレート値 */
    private float fps;

    public FpsCounter(){
        lastTime = System.currentTimeMillis();
    }

    public float getFps(){
        return fps;
    }

    public void tick() {
        frameCount++;

        long current = System.currentTimeMillis();

        if (current - lastTime >= 1000) {
            fps = frameCount * 1000 / (float) (current - lastTime);
            lastTime = current;
            frameCount = 0;
        }
    }
}
