/*
 * Wraps a rotation matrix array; the reference given is stored and returned without copying.
 */
package pl.belsanix.ar.util.poi;

public class RotationMatrixEvent {
    private float[] rotationMatrix;

    public RotationMatrixEvent(float[] rotationMatrix){
        this.rotationMatrix = rotationMatrix;
    }

    public float[] getRotationMatrix(){
        return rotationMatrix;
    }
}
