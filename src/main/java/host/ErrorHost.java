package host;

/** A context that hands error views its navigator. */
public interface ErrorHost {
    /**
     * Error views take their navigator from here instead of building their own.
     */
    navigation.Navigator getNavigator();
}
