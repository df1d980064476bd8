package elena.white.citas;

/**
 * Told by an index screen's grid which photo was tapped.
 */
public interface PhotoClickListener {
    void openPhotoDetail(int index);
}
