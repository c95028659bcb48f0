/*
 * Maps integer filter ids to fresh filter objects through two parallel switches: create covers ids
 * 0 to 29 as Filter, while createColorFilter returns a FilterParams for only a subset of them.
 * Both fall back to a NullFilter, so neither ever returns null. Each call builds a new instance,
 * but the filters shown here keep their settings in static fields, so options chosen earlier still
 * apply to the new object. An id must name the same class in both switches.
 */
package util;

public class FilterFactory {
  /**
   * Ids run 0 to 29 with no gaps; for example, 21 yields a GaussianBlurFilter.
   */
  public static Filter create (int filterId) {
    Filter result = null;
    switch (filterId) {
    case 0:
      result = new HueFilter();
      break;
    case 1:
      result = new SaturationFilter();
      break;
    case 2:
      result = new BrightnessFilter();
      break;
    case 3:
      result = new ContrastFilter();
      break;
    case 4:
      result = new AddRgbFilter();
      break;
    case 5:
      result = new DodgeFilter();
      break;
    case 6:
      result = new BurnFilter();
      break;
    case 7:
      result = new NegativeFilter();
      break;
    case 8:
      result = new GammaFilter();
      break;
    case 9:
      result = new LevelsFilter();
      break;
    case 10:
      result = new GrayscaleFilter();
      break;
    case 11:
      result = new BinarizeFilter();
      break;
    case 12:
      result = new CopyChannelFilter();
      break;
    case 13:
      result = new DeleteChannelFilter();
      break;
    case 14:
      result = new DeleteAlphaFilter();
      break;
    case 15:
      result = new LuminanceToAlphaFilter();
      break;
    case 16:
      result = new AlphaToLuminanceFilter();
      break;
    case 17:
      result = new PosterizeFilter();
      break;
    case 18:
      result = new SepiaFilter();
      break;
    case 19:
      result = new CustomMatrixFilter();
      break;
    case 20:
      result = new BlurFilter();
      break;
    case 21:
      result = new GaussianBlurFilter();
      break;
    case 22:
      result = new MotionBlurFilter();
      break;
    case 23:
      result = new SharpenFilter();
      break;
    case 24:
      result = new UnsharpMaskFilter();
      break;
    case 25:
      result = new MosaicFilter();
      break;
    case 26:
      result = new DiffuseFilter();
      break;
    case 27:
      result = new ColorHalftoneFilter();
      break;
    case 28:
      result = new DitherFilter();
      break;
    case 29:
      result = new ConvolutionFilter();
      break;
    // Negative ids and anything above 29 land here, giving a filter whose apply always returns
    // false.
    default:
      result = new NullFilter();
    }
    return result;
  }

  /**
   * Accepts only ids 0-7, 12, 13, 15, 16, 18 and 19, and the same id yields the same class as
   * create, typed as FilterParams.
   */
  public static FilterParams createColorFilter (int filterId) {
    FilterParams result = null;
    switch (filterId) {
    case 0:
      result = new HueFilter();
      break;
    case 1:
      result = new SaturationFilter();
      break;
    case 2:
      result = new BrightnessFilter();
      break;
    case 3:
      result = new ContrastFilter();
      break;
    case 4:
      result = new AddRgbFilter();
      break;
    case 5:
      result = new DodgeFilter();
      break;
    case 6:
      result = new BurnFilter();
      break;
    case 7:
      result = new NegativeFilter();
      break;
    case 12:
      result = new CopyChannelFilter();
      break;
    case 13:
      result = new DeleteChannelFilter();
      break;
    case 15:
      result = new LuminanceToAlphaFilter();
      break;
    case 16:
      result = new AlphaToLuminanceFilter();
      break;
    case 18:
      result = new SepiaFilter();
      break;
    case 19:
      result = new CustomMatrixFilter();
      break;
    // Ids that create handles but this switch omits, such as 10 for GrayscaleFilter, also end
    // here.
    default:
      result = new NullFilter();
    }
    return result;
  }
}
