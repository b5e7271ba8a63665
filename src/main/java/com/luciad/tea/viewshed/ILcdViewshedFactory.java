package com.luciad.tea.viewshed;

import com.luciad.transformation.ILcdModelModelTransformation;

/**
 * Can create an {@link ILcdViewshed} from an object.
 *
 * @see ILcdViewshed
 */
public interface  ILcdViewshedFactory {
    /**
     * Creates an {@link ILcdViewshed} for the given object.
     *
     * @param aElement        the object to create a viewshed for.
     * @param aTransformation the transformation to use for the object.
     *
     * @return a viewshed for the given object.
     */
    public ILcdViewshed createViewshed( Object aElement, ILcdModelModelTransformation aTransformation );

    /**
     * Returns whether a viewshed can be created for the given object.
     *
     * @param aElement        the object to check.
     * @param aTransformation the transformation to use for the object.
     *
     * @return whether a viewshed can be created for the given object.
     */
    boolean canCreateViewshed( Object aElement, ILcdModelModelTransformation aTransformation );
}
