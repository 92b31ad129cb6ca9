package com.mathworks.toolstrip;

/**
 * The layouts a section can take, widest first.
 */
public interface ToolstripSectionLayoutPolicy extends Iterable<ToolstripSectionLayout> {
}
