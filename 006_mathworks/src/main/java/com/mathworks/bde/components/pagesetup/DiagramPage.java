package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.components.DiagramView;

/**
 * One printed page of a diagram: its size, the offset of its slice of the diagram, where header,
 * notes, diagram and footer go, the print scale, the view to paint and the model's name.
 */
public class DiagramPage {
    private double width;
    private double height;
    private double originTranslateX;
    private double originTranslateY;
    private double headerOffset;
    private double notesOffset;
    private double diagramOffset;
    private double footerOffset;
    private double globalPrintScaleX;
    private double globalPrintScaleY;
    private DiagramView view;
    private String modelName;

    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public double getOriginTranslateX() { return originTranslateX; }
    public void setOriginTranslateX(double x) { this.originTranslateX = x; }
    public double getOriginTranslateY() { return originTranslateY; }
    public void setOriginTranslateY(double y) { this.originTranslateY = y; }
    public double getHeaderOffset() { return headerOffset; }
    public void setHeaderOffset(double offset) { this.headerOffset = offset; }
    public double getNotesOffset() { return notesOffset; }
    public void setNotesOffset(double offset) { this.notesOffset = offset; }
    public double getDiagramOffset() { return diagramOffset; }
    public void setDiagramOffset(double offset) { this.diagramOffset = offset; }
    public double getFooterOffset() { return footerOffset; }
    public void setFooterOffset(double offset) { this.footerOffset = offset; }
    public double getGlobalPrintScaleX() { return globalPrintScaleX; }
    public void setGlobalPrintScaleX(double scale) { this.globalPrintScaleX = scale; }
    public double getGlobalPrintScaleY() { return globalPrintScaleY; }
    public void setGlobalPrintScaleY(double scale) { this.globalPrintScaleY = scale; }
    public DiagramView getView() { return view; }
    public void setView(DiagramView view) { this.view = view; }
    public String getModelName() { return modelName; }
    public void setModelName(String name) { this.modelName = name; }
}
