package elena.white.citas;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
  // Decode images as ARGB_8888.
  @Override
  public final void a(f_2 builder) {
    // PREFER_ARGB_8888 keeps alpha at four bytes per pixel, using more memory.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
