package com.luciad.tea;

/**
 * Convenience interface that combines {@link ILcdEditableReferencedMatrixView ILcdEditableReferencedMatrixView} and {@link ILcdVisibilityMatrixView ILcdVisibilityMatrixView}.
 */
public interface ILcdEditableVisibilityMatrixView extends ILcdEditableReferencedMatrixView, ILcdVisibilityMatrixView {
}
