package unnamed;

/**
 * Adds no members. It only fixes the self type of RequestBuilderBase.
 */
public final class TranscodeRequestBuilder<TranscodeType>
  extends RequestBuilderBase<TranscodeRequestBuilder<TranscodeType>, TranscodeType>
{}
