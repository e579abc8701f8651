package app.category

/**
 * Category colours, icons and names of programs. Built by ServiceFactory kind 8; its members come
 * with the adapters and filters that read them.
 */
class CategoryHelper
