/**
 * Truncates a number to prec decimal places by flooring: 3.14159 with 2 gives 3.14, and -3.141
 * gives -3.15.
 */
public class FCMathTools{

    public static float decimal(float f,float prec){
        float toReturn,p;
        p=(float)Math.pow(10.,prec);
        toReturn=(float)Math.floor(f*p)/p;
        return toReturn;
    }
 
	public static double decimal(double f,double prec) {
		double toReturn,p;
		p=Math.pow(10.,prec);
		toReturn=Math.floor(f*p)/p;
		return toReturn;
	}
}
