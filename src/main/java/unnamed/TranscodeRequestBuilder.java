package unnamed;

import com.bumptech.glide.TransitionOptions;

/**
 * Adds no members. It only fixes the self type of TransitionOptions.
 */
public final class TranscodeRequestBuilder<TranscodeType>
  extends TransitionOptions<TranscodeRequestBuilder<TranscodeType>, TranscodeType>
{}
