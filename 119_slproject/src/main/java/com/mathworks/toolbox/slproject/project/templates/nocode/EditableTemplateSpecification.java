/*
 * Mutable in-memory TemplateSpecification tied to a fixed template file; it starts empty or is
 * filled by copying every property from another specification. Setters return this so calls can be
 * chained. Getters and setters synchronize on the instance, so a reader on another thread sees
 * each property either before or after a set. The required-products list and creation time are
 * copied on the way in and on the way out, so callers cannot change the stored values through
 * references they hold.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class EditableTemplateSpecification implements TemplateSpecification {
  private final File fFile;

  private String fName;
  private String fAuthor;
  private String fDescription;
  private String fProduct;
  private File fThumbnailFile;
  private String fType;
  /**
   * Starts as an empty list so getRequiredProducts returns an empty copy instead of failing when
   * no products were set.
   */
  private Collection<String> fRequiredProducts = new ArrayList<>();

  private String fMetadataManager;
  private Date fCreationTime;

  /**
   * Constructs a new empty template specification in memory, associated with the given file.
   */
  public EditableTemplateSpecification(File templateFile) {
    fFile = templateFile;
  }

  /**
   * Constructs a template specification with the same property values of the input.
   */
  public EditableTemplateSpecification(TemplateSpecification file) {
    // Keeps the source's file as well as its properties.
    this(file.getFile(), file);
  }

  /**
   * Constructs a template specification with the property values of the input.
   * @param templateFile template
   * @param file property specification
   */
  public EditableTemplateSpecification(File templateFile, TemplateSpecification file) {
    // Copies through the setters, so the products list and creation time get their own copies; a
    // null required-products collection from the source throws NullPointerException inside
    // setRequiredProducts.
    this(templateFile);
    setName(file.getName());

    setAuthor(file.getAuthor());
    setDescription(file.getDescription());
    setGroup(file.getGroup());
    setThumbnailFile(file.getThumbnailFile());
    setType(file.getType());
    setRequiredProducts(file.getRequiredProducts());

    setMetadataManager(file.getMetadataManager());
    setCreationTime(file.getCreationTime());
  }

  @Override
  public File getFile() {
    return fFile;
  }

  @Override
  public synchronized String getName() {
    return fName;
  }

  public synchronized EditableTemplateSpecification setName(String name) {
   fName = name;
   return this;
  }

  @Override
  public synchronized String getAuthor() {
    return fAuthor;
  }

  public synchronized EditableTemplateSpecification setAuthor(String author) {
   fAuthor = author;
   return this;
  }

  @Override
  public synchronized String getDescription() {
    return fDescription;
  }

  public synchronized EditableTemplateSpecification setDescription(String description) {
   fDescription = description;
   return this;
  }

  @Override
  public synchronized String getGroup() {
    // The group value lives in fProduct; getGroup and setGroup are the only methods that touch it.
    return fProduct;
  }

  public synchronized EditableTemplateSpecification setGroup(String product) {
    fProduct = product;
    return this;
  }

  @Override
  public synchronized File getThumbnailFile() {
    return fThumbnailFile;
  }

  public synchronized EditableTemplateSpecification setThumbnailFile(File thumbnailFile) {
    fThumbnailFile = thumbnailFile;
    return this;
  }

  @Override
  public synchronized String getType() {
    return fType;
  }

  public synchronized EditableTemplateSpecification setRequiredProducts(Collection<String> products) {
    // Copies the caller's collection, so later changes to it do not reach this specification; a
    // null argument throws NullPointerException.
    fRequiredProducts = new ArrayList<>(products);
    return this;
  }

  @Override
  public synchronized Collection<String> getRequiredProducts() {
    return new ArrayList<>(fRequiredProducts);
  }

  public synchronized EditableTemplateSpecification setType(String type) {
   fType = type;
   return this;
  }

  @Override
  public synchronized String getMetadataManager() {
    return fMetadataManager;
  }

  public synchronized EditableTemplateSpecification setMetadataManager(String metadataManager) {
    fMetadataManager = metadataManager;
    return this;
  }

  @Override
  public synchronized Date getCreationTime() {
    return (fCreationTime == null) ? null : new Date(fCreationTime.getTime());
  }

  public synchronized EditableTemplateSpecification setCreationTime(Date creationTime) {
    // Date is mutable, so a new Date with the same millisecond value is stored, and
    // getCreationTime hands back a copy too; null passes through as null.
    fCreationTime = (creationTime == null) ? null : new Date(creationTime.getTime());
    return this;
  }

  @Override
  public String toString() {
    // Prints only the file's absolute path, so two specifications for the same file print alike
    // whatever their other properties.
    return fFile.getAbsolutePath();
  }
}
