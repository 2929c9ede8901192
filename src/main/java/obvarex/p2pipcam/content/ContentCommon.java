package obvarex.p2pipcam.content;

/** Intent extra keys shared by the screens. */
public class ContentCommon {
	/** Tells the started screen which window started it. */
	public static final String TURN_WINDOW = "turn_window";
}
